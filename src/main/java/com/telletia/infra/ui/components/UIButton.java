/*
 * Draws a button as one of up to eight child components, one per state, and turns touches into its
 * action. setButtonStates fills the state slots and picks a default, and setState maps a requested
 * state to a slot that is filled, using the switched slot while a toggle button is toggled. A
 * touch-down inside the bounds shows the pressed look and then either activates at once or arms a
 * timer that onProcess checks on each tick. Position changes, drawing, processing and disposal are
 * passed on to the state children.
 */
package com.telletia.infra.ui.components;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.telletia.infra.logic.Action;
import com.telletia.infra.ui.geom.Rectangle;

import java.util.Enumeration;
import java.util.Hashtable;

public class UIButton extends UIComponent implements View.OnTouchListener{
	public static final int BUTTON_STATE_NORMAL = 0;
	public static final int BUTTON_STATE_FOCUSED = 1;
	public static final int BUTTON_STATE_PRESSED = 2;
	public static final int BUTTON_STATE_DISABLED = 3;
	public static final int BUTTON_STATE_PRESSED_SWITCHED = 4;
	public static final int BUTTON_STATE_DISABLED_SWITCHED = 5;
	public static final int BUTTON_STATE_NORMAL_SWITCHED = 6;
	public static final int BUTTON_STATE_FOCUSED_SWITCHED = 7;
	/**
	 * Sizes the states array; setButtonStates skips keys at or above this value.
	 */
	private static final int NUM_OF_STATES = 8;
	/** The plain state of each state: a switched one maps back to its unswitched form. */
	private static final int[] PLAIN_STATES = {BUTTON_STATE_NORMAL, BUTTON_STATE_FOCUSED, BUTTON_STATE_PRESSED, BUTTON_STATE_DISABLED,
			BUTTON_STATE_PRESSED, BUTTON_STATE_DISABLED, BUTTON_STATE_NORMAL, BUTTON_STATE_FOCUSED};
	/**
	 * Indexed by the BUTTON_STATE_* values; a null slot means the button has no look for that
	 * state.
	 */
	protected UIComponent[] states;
	protected Action action;
	private int defaultState;
	private int currentState;
	protected boolean isToggleBtn = false;
	protected boolean isToggled = false;
	/**
	 * Zero when no touch is pending; otherwise the clock time in ms at which onProcess calls
	 * activate.
	 */
	private long actionTimer;
	private static final int ACTION_DELAY = 200; // in ms
	private boolean activateOnTouch;
	

	/**
	 * Constructs a UIButton
	 */
	public UIButton(final ICanvas canvasSettings, final boolean isToggleBtn, final Action action) {
		super(canvasSettings);
		setAction(action);
		defaultState = BUTTON_STATE_NORMAL;
		states = new UIComponent[NUM_OF_STATES];
		this.isToggleBtn = isToggleBtn;
		setActivateOnTouch(false);
	}
	
	/**
	 * Sets the button action
	 */
	public void setAction(final Action action) {
		this.action = action;
	}
	
	public void setActivateOnTouch(final boolean activateOnTouch) {
		this.activateOnTouch = activateOnTouch;
	}
	
	/**
	 * Set the button's state (appearance)
	 */
	public void setState(final int i_state) {
		
		// i_state must be in 0..7, or the array lookups throw.
		int t_currentState = i_state;
		
		// An empty requested slot falls back to the default before the toggle switch, so the
		// default itself can be switched.
		if (states[t_currentState] == null)
			t_currentState = defaultState;
		
		// A toggled DISABLED request stays DISABLED. For example, PRESSED on a toggled button
		// becomes PRESSED_SWITCHED (4), or the default if slot 4 is empty.
		if(isToggleBtn && isToggled){
			switch (t_currentState) {
				case BUTTON_STATE_NORMAL:
					t_currentState = BUTTON_STATE_NORMAL_SWITCHED;
					break;
					
				case BUTTON_STATE_FOCUSED:
					t_currentState = BUTTON_STATE_FOCUSED_SWITCHED;
					break;
					
				case BUTTON_STATE_PRESSED:
					t_currentState = BUTTON_STATE_PRESSED_SWITCHED;
					break;
					
				case BUTTON_STATE_DISABLED:
					break;
	
				default:
					break;
			}
		}
		
		currentState = t_currentState;
		
		if (states[currentState] == null){
			currentState = defaultState;
		}
	}

	/**
	 * @param hashStates should be : "Integer" to "UIComponent"
	 */
	public void setButtonStates(final Hashtable<Integer, UIComponent> hashStates) {
		// The default goes back to NORMAL on each call. Slots missing from the table keep whatever
		// they held before.
		defaultState = BUTTON_STATE_NORMAL;
		
		for (final Enumeration<Integer> e = hashStates.keys(); e.hasMoreElements();) {
			final int t_state = e.nextElement();
			if (t_state == BUTTON_STATE_DISABLED){ // a disabled state becomes the default state
				defaultState = t_state;
			}
			
			// A negative key would still throw here.
			if (t_state < NUM_OF_STATES) {
				states[t_state] = hashStates.get(t_state);
				// Each stored child gets this button as its parent.
				states[t_state].parent = this;
			}
			
		}
		
		setState(defaultState);
	}
	/**
	 * Sets the button to toggled or non-toggled mode and refreshes the current state.
	 * @param i_isToggled true to display the button in its switched states, false to use the normal states.  
	 */
	public void setToggled(final boolean i_isToggled) {
		this.isToggled = i_isToggled;
			
		// The current state is reduced to its plain form so that setState can apply the new
		// toggle. For example, FOCUSED_SWITCHED (7) becomes FOCUSED (1), then stays 1 once
		// untoggled.
		setState(PLAIN_STATES[currentState]);
	}

	/**
	 * Retrieves the current state of the button.
	 * 
	 * @return The current state, one of the BUTTON_STATE_* values.
	 */
	public int getState() {
		return currentState;
	}

	/**
	 * Invokes the button action callback
	 */
	public void activate() {
		// The toggle flips before the action runs. The reset to NORMAL afterward then shows the
		// switched or plain look.
		if(isToggleBtn)
			isToggled = !isToggled;
		
		if (action != null) {
			action.activate();
		}
		setState(BUTTON_STATE_NORMAL);
		// Clears any pending touch so that onProcess does not activate a second time.
		actionTimer = 0;
	}

	public void setPos(final int i_x, final int i_y) {
		super.setPos(i_x, i_y);

		// All state children are placed at the same point so they overlap the button.
		for (int i = 0; i < states.length; i++) {
			if (states[i] != null) {
				states[i].setPos(i_x, i_y);
			}
		}
	}

	public void move(final int i_xMove, final int i_yMove) {
		super.move(i_xMove, i_yMove);
		moveStates(i_xMove, i_yMove);
	}

	protected void moveStates(final int i_xMove, final int i_yMove) {
		// A zero delta returns without moving the children or asking for a repaint.
		if ((i_xMove != 0) || (i_yMove != 0)) {
			setRepaint();
		} else {
			return;
		}

		for (int i = 0; i < states.length; i++) {
			if (states[i] != null) {
				states[i].move(i_xMove, i_yMove);
			}
		}
	}

	public void moveToPoint(final int i_xStart, final int i_yStart) {
		// The old corner is saved because the superclass may resolve SCREEN_END or SCREEN_CENTER.
		// For example, with left 10, full width 100 and width 20, centring gives left 40, so the
		// children move by 30.
		final int x = rect.left;
		final int y = rect.top;
		super.moveToPoint(i_xStart, i_yStart);

		final int xMoveDelta = rect.left - x;
		final int yMoveDelta = rect.top - y;
		moveStates(xMoveDelta, yMoveDelta);
	}

	public boolean onTouch(final View v, final MotionEvent event) {
		boolean handled = false;
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		final int act = event.getAction();
		switch (act) {
			case MotionEvent.ACTION_DOWN:
				// The raw event coordinates are tested against rect with no canvas offset. Only
				// ACTION_DOWN does anything, and the method returns true only when the press lands
				// inside.
				handled = rect.contains(x, y); 
				if (handled) {
					setState(BUTTON_STATE_PRESSED);
					
					if(activateOnTouch)
						activate();
					else
						actionTimer = System.currentTimeMillis() + ACTION_DELAY;
				}
				break;
	
			case MotionEvent.ACTION_MOVE:
				break;
	
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				break;
		}
	
		return handled;
	}

	public void onDraw(final Canvas g, final Rectangle intersectRect, final Rectangle returnRect, final Paint paint) {
		if (!isVisible) return;
		if ((states[currentState] != null) ) {
			
			// Clips to the button's own rectangle, replacing any earlier clip, before the current
			// child draws.
			setComponentClip(g);
			
			states[currentState].onDraw(g, intersectRect, returnRect, paint);
		}
	}

	@Override
	public void onProcess(final long now) {
		// This uses the overridden getAnimateState, so it reads the current child's state. An
		// ONFOCUSED child is processed only while it is focused.
		final int animState = getAnimateState();
		final UIComponent component = states[currentState];
		if (component != null && component.isFocusable()) {
			if(animState == ANIM_STATE_ONFOCUSED){
				if(component.isFocused() && component.getAnimateState() == ANIM_STATE_ONFOCUSED){
					component.onProcess(now);
				}
			}
			else if(animState==ANIM_STATE_ON){
				component.onProcess(now);
			}
		}
		// a pending touch activates once its delay has passed
		if(actionTimer > 0 && System.currentTimeMillis() >= actionTimer){
			activate();
		}
		// The superclass run and events are gated by the button's own animateState field, not by
		// the child's state.
		super.onProcess(now);
	}
	
	/**
	 * Reports the current state child's animation state, or OFF when that slot is empty.
	 */
	public int getAnimateState() {
		return states[currentState] != null ? states[currentState].getAnimateState(): UIComponent.ANIM_STATE_OFF;
	}

	public void onDispose() {
		super.onDispose();
		for (int i = 0; i < states.length; i++) {
			if (states[i] != null) {
				states[i].onDispose();
			}
		}
	}
}
