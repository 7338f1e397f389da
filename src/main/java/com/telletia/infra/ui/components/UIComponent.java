package com.telletia.infra.ui.components;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Region;

import com.telletia.infra.logic.Action;
import com.telletia.infra.ui.geom.Rectangle;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Base for on-screen components, holding a bounding rectangle, focus, visibility and repaint
 * flags, an animation state and a table of actions keyed by event. Position can be set directly,
 * shifted by a delta, or run toward a point in near-equal steps that the three-argument
 * moveToPoint precomputes. onProcess applies one step per call while the component can animate,
 * firing ON_PROCESS on each such call and ON_MOVE_FINISHED after the last step. Focus, creation
 * and processing raise events through eventHandling, and onDraw here just clears the repaint flag
 * for subclasses that draw.
 */
public abstract class UIComponent{
	public static final int VCENTER = 0x2;
	public static final int HCENTER = 0x1;
	public static final int LEFT = 0x4;
	public static final int RIGHT = 0x8;
	public static final int TOP = 0x10;
	public static final int BOTTOM = 0x20;
	/**
	 * The two moveToPoint sentinels are -1000000 and -1000001, far below any real coordinate.
	 */
	public static final int SCREEN_CENTER = -(1000 * 1000);
	public static final int SCREEN_END = -(1000 * 1000) - 1;
	/**
	 * Each extra term repeats a bit already set, so ANCHOR_CENTERLEFT is 0x6 and ANCHOR_TOPLEFT is
	 * 0x14.
	 */
	public static final int ANCHOR_CENTERCENTER = VCENTER | HCENTER | 0x1;
	public static final int ANCHOR_CENTERLEFT = VCENTER | LEFT | 0x2;
	public static final int ANCHOR_CENTERRIGHT = VCENTER | RIGHT | 0x2;
	public static final int ANCHOR_TOPCENTER = TOP | HCENTER | 0x1;
	public static final int ANCHOR_TOPLEFT = TOP | LEFT | 0x4;
	public static final int ANCHOR_TOPRIGHT = TOP | RIGHT;
	public static final int ANCHOR_BOTTOMCENTER = BOTTOM | HCENTER | 0x1;
	public static final int ANCHOR_BOTTOMLEFT = BOTTOM | LEFT | 0x4;
	public static final int ANCHOR_BOTTOMRIGHT = BOTTOM | RIGHT;
	/**
	 * setSize replaces it with the full canvas width or height.
	 */
	protected static final int FILL_SCREEN = Integer.MAX_VALUE;
	public static final int ANIM_STATE_WAITING_FOR_SET = -1;
	public static final int ANIM_STATE_OFF = 0;
	public static final int ANIM_STATE_ONFOCUSED = 1;
	public static final int ANIM_STATE_ON = 2;
	public Rectangle rect;
	private boolean focusable;
	protected boolean focused;
	protected boolean needRepaint;
	protected boolean isVisible;
	protected Hashtable<Action.ActionEvent, Action> eventActions;
	protected int minWidth;
	protected int minHeight;
	protected int maxWidth;
	protected int maxHeight;
	protected int paddingWidth;
	protected int paddingHeight;
	protected int anchor;
	protected boolean autoExpanding;
	protected UIComponent parent;
	protected int animateState;
	private static final int VRUN_X = 0;
	private static final int VRUN_Y = 1;
	/**
	 * One [dx, dy] row per step; null when no run is active. onRunSteps indexes the next row.
	 */
	private int[][] vRun;
	protected int onRunSteps;
	protected ICanvas canvasSettings;
	
	public UIComponent(final ICanvas canvasSettings) {
		this.rect = new Rectangle(0, 0, 0, 0);
		this.focusable = true;
		this.focused = false;
		this.needRepaint = true;
		this.isVisible = true;
		this.anchor = 0;
		this.parent = null;
		this.animateState = ANIM_STATE_OFF;
		
		this.canvasSettings = canvasSettings;
	}

	public void onDraw(final Canvas g, final Rectangle intersectRect, final Rectangle returnRect, final Paint paint) {
		if (isVisible && needRepaint) {
			needRepaint = false;
		}
	}

	/**
	 * ON_PROCESS fires on every tick while the component can animate, even when no run is active.
	 */
	public void onProcess(final long now) {
		if(canAnimate()){
			eventHandling(Action.ActionEvent.ON_PROCESS);
			if(isOnRunToPoint()){
				move(vRun[onRunSteps][VRUN_X], vRun[onRunSteps][VRUN_Y]);
				onRunSteps++;
				
				// After the last step the index is clamped and the run cleared. The state is then
				// set to OFF whatever it was before, and ON_MOVE_FINISHED fires.
				if(onRunSteps >= vRun.length){
					onRunSteps = vRun.length-1;
					vRun = null;
					setAnimateState(ANIM_STATE_OFF);
					eventHandling(Action.ActionEvent.ON_MOVE_FINISHED);
				}
			}
			
		}
	}

	/**
	 * The table is created on first use and holds one action per event, so a later call replaces
	 * an earlier one. A null action throws, because Hashtable rejects null values.
	 */
	public void setEventAction(final Action.ActionEvent itemKey, final Action value) {
		if (eventActions == null) {
			eventActions = new Hashtable<Action.ActionEvent, Action>();
		}
		if (eventActions.get(itemKey) != null) {
			eventActions.remove(itemKey);
		}
		eventActions.put(itemKey, value);
	}

	public boolean removeEventAction(final Action.ActionEvent itemKey) {
		// Must follow at least one setEventAction call, since the table is created there.
		return eventActions.remove(itemKey) != null;
	}

	public void setPos(final int i_x, final int i_y) {
		rect.left = i_x;
		rect.top = i_y;
	}

	public void setSize(final int i_width, final int i_height) {
		// FILL_SCREEN takes the full device size, not the usable area with its offsets.
		rect.width = i_width == FILL_SCREEN ? canvasSettings.getFullCanvasWidth() : i_width;
		rect.height = i_height == FILL_SCREEN ? canvasSettings.getFullCanvasHeight() : i_height;
	}
	
	public void setAutoExpanding(final boolean autoExpanding) {
		this.autoExpanding = autoExpanding;
	}
	
	public void setMinDim(final int minWidth, final int minHeight) {
		this.minWidth = minWidth;
		this.minHeight = minHeight;
	}
	
	public void setMaxDim(final int maxWidth, final int maxHeight) {
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
	}
	
	public void setPadding(final int paddingWidth, final int paddingHeight) {
		this.paddingWidth = paddingWidth;
		this.paddingHeight = paddingHeight;
	}
	
	public Rectangle setComponentClip(final Canvas g, final Rectangle intersectRect, final Rectangle returnRect) {
		Rectangle ret;
		if (intersectRect != null) {
			// The clip is set to the rectangle that intersectRect returns. Without intersectRect,
			// the clip is the component's own rect, which is returned itself.
			ret = rect.intersectRect(intersectRect, returnRect);
			g.clipRect(ret.left, ret.top, ret.getRight(), ret.getBottom(), Region.Op.REPLACE);
		} else {
			setComponentClip(g);
			ret = rect;
		}
		return ret;
	}

	public void setComponentClip(final Canvas g) {
		g.clipRect(rect.left, rect.top, rect.getRight(), rect.getBottom(), Region.Op.REPLACE);
	}
	
	public void resetClip(final Canvas g) {
		// Restores a clip covering the whole device canvas.
		g.clipRect(0, 0, canvasSettings.getFullCanvasWidth(), canvasSettings.getFullCanvasHeight(), Region.Op.REPLACE);
	}

	public void moveToPoint(final int i_xPoint, final int i_yPoint, final int numOfSteps) {
		if(numOfSteps <= 0){
			return;
		}
		vRun = new int[numOfSteps][2];
		// Each axis is split into a truncated base step plus one extra unit on the first remainder
		// steps. For example, 0 to 10 in 3 steps gives 4, 3, 3, and 0 to -10 gives -4, -3, -3.
		int baseJump = (i_xPoint - rect.left) / numOfSteps;
		int modJump = Math.abs((i_xPoint - rect.left) % numOfSteps);
		for(int i = 0 ; i < vRun.length; i++){
			vRun[i][VRUN_X] = baseJump;
			if(modJump > 0){
				vRun[i][VRUN_X] += (i_xPoint - rect.left > 0) ? 1 : -1;
				modJump--;
			}
		}
		
		baseJump = (i_yPoint - rect.top) / numOfSteps;
		modJump =  Math.abs((i_yPoint - rect.top) % numOfSteps);
		for(int i = 0 ; i < vRun.length; i++){
			vRun[i][VRUN_Y] = baseJump;
			if(modJump > 0){
				vRun[i][VRUN_Y] += (i_yPoint - rect.top > 0) ? 1 : -1;
				modJump--;
			}
		}
		onRunSteps = 0;
		// Turning animation ON makes onProcess apply the steps. Targets are used as given, against
		// the corner at call time.
		setAnimateState(ANIM_STATE_ON);
	}
	
	public boolean isOnRunToPoint(){
		return vRun != null;
	}

	public void moveToPoint(final int i_xPoint, final int i_yPoint) {
		// A call that names the current corner does nothing, with no repaint.
		if ((rect.left != i_xPoint) || (rect.top != i_yPoint)) {
			switch (i_xPoint) {
				case SCREEN_END:
					rect.left = canvasSettings.getFullCanvasWidth() - rect.width;
					break;
				case SCREEN_CENTER:
					// For example, full width 240 and width 40 give left 100.
					rect.left = (canvasSettings.getFullCanvasWidth() - rect.width) / 2;
					break;
				default:
					rect.left = i_xPoint;
			}
	
			switch (i_yPoint) {
				case SCREEN_END:
					rect.top = canvasSettings.getFullCanvasHeight() - rect.height;
					break;
				case SCREEN_CENTER:
					rect.top = (canvasSettings.getFullCanvasHeight() - rect.height) / 2;
					break;
				default:
					rect.top = i_yPoint;
			}
	
			setRepaint();
		}
	}

	public void move(final int i_xMove, final int i_yMove) {
		rect.left += i_xMove;
		rect.top += i_yMove;

		// Repaint is requested even for a zero move.
		setRepaint();
	}

	/**
	 * Moves first so that the ON_CREATE action sees the new position.
	 */
	public void executeSetPositioningAndInit(final int i_xMove, final int i_yMove){
		move(i_xMove, i_yMove);
		
		eventHandling(Action.ActionEvent.ON_CREATE);
	}
	
	public boolean isFocusable() {
		return focusable;
	}

	public void setFocusable(final boolean i_focusable) {
		focusable = i_focusable;
	}

	public boolean isFocused() {
		return focused;
	}

	public void setFocused(final boolean i_onFocused) {
		focused = i_onFocused;
		if (focused) {
			// ON_FOCUSED fires only when focus is gained, and a repaint is requested either way.
			eventHandling(Action.ActionEvent.ON_FOCUSED);
		}
		setRepaint();
	}

	public boolean isVisible() {
		return isVisible;
	}

	public void setVisible(final boolean isVisible) {
		this.isVisible = isVisible;
	}

	protected void setRepaint() {
		needRepaint = true;
	}

	public Rectangle getComponentRect() {
		return rect;
	}

	public void setComponentRect(final Rectangle componentRect) {
		// A null rect is ignored, and FILL_SCREEN sizes pass through setSize.
		if (componentRect != null) {
			setPos(componentRect.left, componentRect.top);
			setSize(componentRect.width, componentRect.height);
		}
	}

	protected Rectangle getComponentSelectorRect() {
		return rect;
	}

	public void setAnchor(final int i_anchor) {
		anchor = i_anchor;
	}

	public void hideUIDisplayed() {}

	public void showUIDisplayed() {}

	public void onDispose() {}

	public int getAnimateState() {
		return animateState;
	}

	public void setAnimateState(final int i_animateState) {
		animateState = i_animateState;
	}

	public boolean canAnimate() {
		// ONFOCUSED animates only while the component is focused.
		return animateState == ANIM_STATE_ON || (animateState == ANIM_STATE_ONFOCUSED && isFocused());
	}
	
	protected boolean eventHandling(final Action.ActionEvent eventId) {
		boolean eventConsumed = false;
		if (eventActions != null) {
			// Keys are compared with ==. Since the table holds one action per key, at most one
			// action runs, and the result tells whether it did.
			for (final Enumeration<Action.ActionEvent> e = eventActions.keys(); e.hasMoreElements();) {
				final Action.ActionEvent event = e.nextElement();
				if (event == eventId) {
					eventActions.get(event).activate();
					eventConsumed = true;
				}
			}
		}
		return eventConsumed;
	}
	

}
