/*
 * Runs the blackjack command strip along the bottom of the table and turns a tap into a request
 * through the application API. The strip has four slots, showing split, hit, stay and double, or
 * two wide buttons for clear and deal or for yes and no insurance. setBetOptions maps the offered
 * actions onto the slots and, when the mode changes, slides the panel down. onProcess applies the
 * pending mode once that slide ends and slides the panel back up. A tap on ACTION_DOWN goes
 * through onOptionSelected and marks the slot pressed, and BUTTON_SHOW_PRESSED_DELAY ms later
 * onProcess clears or locks the buttons.
 */
package com.telletia.blackjack.components;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import com.telletia.blackjack.R;
import com.telletia.blackjack.application.AppManager;
import com.telletia.blackjack.protocol.ApplicationAPI;
import com.telletia.blackjack.protocol.dataobjects.BetOptionsData;
import com.telletia.blackjack.screens.GameActivity;
import com.telletia.infra.ui.components.UIComponent;
import com.telletia.infra.ui.geom.Rectangle;
import com.telletia.infra.utils.MyLog;

/**
 * Registered as a touch listener, it handles taps itself, while rect, canvasSettings and the
 * run-to-point movement used for sliding come from the UIComponent base.
 */
public class RPCBetCommandsPanel extends UIComponent implements View.OnTouchListener{
	
	
	/**
	 * for custom assigning command button options
	 */
	public static final int COMMAND_SPLIT = 0;
	/**
	 * Command ids 0 to 3 double as slot indexes, since onDraw shows an empty slot i with the faded
	 * image of command i.
	 */
	public static final int COMMAND_HIT = 1;
	public static final int COMMAND_STAY = 2;
	public static final int COMMAND_DOUBLE = 3;
	public static final int COMMAND_DEAL = 4;
	public static final int COMMAND_CLEAR = 5;
	public static final int COMMAND_YES_INSURANCE = 6;
	public static final int COMMAND_NO_INSURANCE = 7;
	/**
	 * COMMAND_NONE has the same value as NO_SWITCH, Integer.MIN_VALUE, so a pressed slot whose
	 * command was already cleared records no pressed type.
	 */
	public static final int COMMAND_NONE = Integer.MIN_VALUE;
	/**
	 * Number of slots drawn and tapped; command ids below it are per-slot actions, and ids at or
	 * above it fill two slots.
	 */
	public static final int NUM_OF_PANEL_COMMANDS = 4;

	/**
	 * Arrays indexed by command id, such as the text images and button rectangles, need this size.
	 */
	public static final int NUM_OF_COMMANDS = 8;

	public static final int PANEL_MODE_NORMAL = 0;
	/**
	 * Hidden mode: onDraw draws nothing and onTouch ignores taps.
	 */
	public static final int PANEL_MODE_NONE = Integer.MAX_VALUE;
	
	public static final int BUTTON_STATE_NORMAL = 0;
	public static final int BUTTON_STATE_PRESSED = 1;

	/**
	 * Milliseconds a tapped button stays drawn pressed before onProcess acts on it.
	 */
	public static final int BUTTON_SHOW_PRESSED_DELAY = 200;

	/**
	 * Marks no pending mode switch, no pressed slot and no press deadline; being negative, it also
	 * fails the positive deadline test in onProcess.
	 */
	private static final int NO_SWITCH = Integer.MIN_VALUE;
	
	private int INSURANCE_STRIP_Y_OFFSET;
	
	private Rectangle[] btnRects;
	
	private BetOptionsData betOptions;

	/**
	 * Command id held by each slot; only the first NUM_OF_PANEL_COMMANDS entries are drawn, and
	 * COMMAND_NONE marks an empty slot.
	 */
	private int[] commandPanelOptions;
	private int panelMode = PANEL_MODE_NORMAL;
	
	/**
	 * Big button backgrounds, indexed by left or right pair and then by normal or pressed state.
	 */
	Bitmap[][] bigBtnBGImg;
	Bitmap[][] btnTextimg;
	Bitmap betCommandBGimg;
	Bitmap insuranceStripBGimg;
	private Resources res;
	/**
	 * Mode requested but not yet applied; onProcess moves it into panelMode once the panel has
	 * finished sliding down.
	 */
	private int switchToMode = NO_SWITCH;
	private int btnPressedIndx = NO_SWITCH;
	private int btnPressedType = NO_SWITCH;
	private boolean panelMoveUp;
	/**
	 * True when the previous onProcess saw the panel still moving, or set directly when no move
	 * was needed, so the pending switch is applied on the next tick.
	 */
	private boolean didJustRun;
	/**
	 * panelIsLOCK blocks taps and isDisableBTN only fades the drawing; setPanelBtnsEnabled sets
	 * both together, while setPanelMode clears only the lock.
	 */
	private boolean panelIsLOCK;
	private boolean isDisableBTN;
	/**
	 * While set, setCommandsNormalOptions leaves the panel locked when new options arrive.
	 */
	private boolean inEndRoundDelay;
	private GameView.GameThread gameThread;
	/**
	 * Time in ms after which the pressed look ends, or NO_SWITCH when no press is pending.
	 */
	private long btnShowPressedDelay;
	private GreenLightPreloader preLoader;
	private Paint mAlphaPaint;


	/**
	 * Alpha of 90 out of 255, used for disabled and empty buttons.
	 */
	private static final int DISABLED_BIG_BTN_ALPHA = 90;



	
	/**
	 * Loads every bitmap through the activity cache, and a failure is printed and leaves the later
	 * images unset. The panel starts hidden with no press pending, so nothing is drawn until
	 * options and a normal mode arrive.
	 */
	public RPCBetCommandsPanel(GameView.GameThread gameThread, Resources res){
		super(gameThread);
		this.gameThread = gameThread;
		this.res = res;
		preLoader  = new GreenLightPreloader(gameThread, res);
		
		try {
			betCommandBGimg = GameActivity.getSetCachedResImage(res,R.drawable.bet_command_bg);
	
			// Row 0 is the left big button and row 1 the right one; the column is
			// BUTTON_STATE_NORMAL or BUTTON_STATE_PRESSED.
			bigBtnBGImg = new Bitmap[2][2];

			
			bigBtnBGImg[0][0] = GameActivity.getSetCachedResImage(res,R.drawable.big_left_btn);
			bigBtnBGImg[0][1] = GameActivity.getSetCachedResImage(res,R.drawable.big_left_btn_clicked);
			bigBtnBGImg[1][0] = GameActivity.getSetCachedResImage(res,R.drawable.big_right_btn);
			bigBtnBGImg[1][1] = GameActivity.getSetCachedResImage(res,R.drawable.big_right_btn_clicked);

			btnTextimg = new Bitmap[NUM_OF_COMMANDS][2];
			btnTextimg[COMMAND_DOUBLE][BUTTON_STATE_NORMAL] = GameActivity.getSetCachedResImage(res,R.drawable.btn_double);
			btnTextimg[COMMAND_DOUBLE][BUTTON_STATE_PRESSED] = GameActivity.getSetCachedResImage(res,R.drawable.btn_double_clicked);
			btnTextimg[COMMAND_STAY][BUTTON_STATE_NORMAL] = GameActivity.getSetCachedResImage(res,R.drawable.btn_stay);
			btnTextimg[COMMAND_STAY][BUTTON_STATE_PRESSED] = GameActivity.getSetCachedResImage(res,R.drawable.btn_stay_clicked);
			btnTextimg[COMMAND_HIT][BUTTON_STATE_NORMAL] = GameActivity.getSetCachedResImage(res,R.drawable.btn_hit);
			btnTextimg[COMMAND_HIT][BUTTON_STATE_PRESSED] = GameActivity.getSetCachedResImage(res,R.drawable.btn_hit_clicked);
			btnTextimg[COMMAND_SPLIT][BUTTON_STATE_NORMAL] = GameActivity.getSetCachedResImage(res,R.drawable.btn_split);
			btnTextimg[COMMAND_SPLIT][BUTTON_STATE_PRESSED] = GameActivity.getSetCachedResImage(res,R.drawable.btn_split_clicked);
			btnTextimg[COMMAND_DEAL][BUTTON_STATE_NORMAL] = GameActivity.getSetCachedResImage(res,R.drawable.btn_deal);
			btnTextimg[COMMAND_DEAL][BUTTON_STATE_PRESSED] = GameActivity.getSetCachedResImage(res,R.drawable.btn_deal_clicked);
			btnTextimg[COMMAND_CLEAR][BUTTON_STATE_NORMAL] = GameActivity.getSetCachedResImage(res,R.drawable.btn_clear);
			btnTextimg[COMMAND_CLEAR][BUTTON_STATE_PRESSED] = GameActivity.getSetCachedResImage(res,R.drawable.btn_clear_clicked);
			
			btnTextimg[COMMAND_YES_INSURANCE][BUTTON_STATE_NORMAL] = GameActivity.getSetCachedResImage(res,R.drawable.btn_yes);
			btnTextimg[COMMAND_YES_INSURANCE][BUTTON_STATE_PRESSED] = GameActivity.getSetCachedResImage(res,R.drawable.btn_yes_clicked);
			btnTextimg[COMMAND_NO_INSURANCE][BUTTON_STATE_NORMAL] = GameActivity.getSetCachedResImage(res,R.drawable.btn_no);
			btnTextimg[COMMAND_NO_INSURANCE][BUTTON_STATE_PRESSED] = GameActivity.getSetCachedResImage(res,R.drawable.btn_no_clicked);

			
		} catch (Exception e) {
			e.printStackTrace();
		}

		mAlphaPaint = new Paint();
		mAlphaPaint.setAlpha(DISABLED_BIG_BTN_ALPHA);

		commandPanelOptions = new int[NUM_OF_COMMANDS];
		panelMode = PANEL_MODE_NONE;
		panelIsLOCK = false;
		isDisableBTN = false;
		inEndRoundDelay = false;
		INSURANCE_STRIP_Y_OFFSET = R.attr.INSURANCE_STRIP_Y_OFFSET;
		btnShowPressedDelay = NO_SWITCH;
	}
	
	
	/**
	 * Lays the widths of all eight command images side by side as button rectangles and sizes the
	 * panel to their total width and the background height. It then places the panel on the bottom
	 * edge of the full canvas. It must run before drawing, touching or moving, since btnRects is
	 * built here.
	 */
	public void initPosition(){
		try {
			// Prefix sums of image widths, so btnXpos[i] is the left edge of button i and
			// btnXpos[i+1] its right edge; widths 60, 50 and 70 give edges 0, 60, 110 and 180.
			int[] btnXpos = new int[NUM_OF_COMMANDS + 1];
			btnXpos[0] = 0;
			for (int i = 1; i < btnXpos.length; i++) {
				btnXpos[i] = btnXpos[i - 1] + btnTextimg[i-1][BUTTON_STATE_NORMAL].getWidth();
			}

			btnRects = new Rectangle[NUM_OF_COMMANDS];
			for (int i = 0; i < btnRects.length; i++) {
				btnRects[i] = new Rectangle();
				btnRects[i].left = btnXpos[i];
				btnRects[i].width = btnXpos[i + 1] - btnXpos[i];
				btnRects[i].height = betCommandBGimg.getHeight();
			}
			
			setSize(btnRects[btnRects.length - 1].getRight() - btnRects[0].left, btnRects[btnRects.length - 1].height);

		} catch (Exception e) {
			MyLog.printException(this, e);
		}
		
		// A negative canvas x offset is undone so the panel starts at the visible left edge; an
		// offset of -40 gives x 40.
		int locX = canvasSettings.getCanvasXoffset() < 0 ? -canvasSettings.getCanvasXoffset() : 0;
		// Top is the full height minus the panel height, which puts the panel on the bottom edge.
		int locY = canvasSettings.getFullCanvasHeight()  - rect.height;
		moveToPoint(locX,locY);
	}
	
	/**
	 * Records the pressed slot, the command it held, and a deadline BUTTON_SHOW_PRESSED_DELAY ms
	 * from now. Passing NO_SWITCH clears the type but leaves the deadline, which onProcess resets
	 * itself.
	 */
	private void setBtnPressedIndx(int indx){
		btnPressedIndx = indx;
		if (indx != NO_SWITCH){
			btnPressedType = commandPanelOptions[indx];
			btnShowPressedDelay = indx == NO_SWITCH ? 0 : System.currentTimeMillis() + BUTTON_SHOW_PRESSED_DELAY;
		}else{
			btnPressedType = NO_SWITCH;
		}
	}

	@Override
	public void moveToPoint(int i_xStart, int i_yStart) {
		// The old position is kept so the shift applied by the base class can be replayed on the
		// button rectangles, which hold absolute coordinates.
		int x = rect.left;
		int y = rect.top;

		super.moveToPoint(i_xStart, i_yStart);
		int xMoveDelta = rect.left - x;
		int yMoveDelta = rect.top - y;

		moveChildren(xMoveDelta, yMoveDelta);
	}

	@Override
	public void move(int i_xMove, int i_yMove) {
		super.move(i_xMove, i_yMove);
		moveChildren(i_xMove, i_yMove);
	}

	/**
	 * Shifts every button rectangle by the panel's delta so hit tests and drawing follow it; a
	 * zero delta skips the repaint.
	 */
	public void moveChildren(int i_xMove, int i_yMove) {
		if (i_xMove != 0 || i_yMove != 0) {
			setRepaint();

			//move button rects
			for (Rectangle r : btnRects) {
				r.left += i_xMove;
				r.top += i_yMove;
			}
		}
	}


	/**
	 * Copies only the four slot commands, then unlocks the panel unless an end-of-round delay is
	 * running.
	 */
	private void setCommandsNormalOptions(int[] commandOptions){
		commandPanelOptions[0] = commandOptions[0];
		commandPanelOptions[1] = commandOptions[1];
		commandPanelOptions[2] = commandOptions[2];
		commandPanelOptions[3] = commandOptions[3];

		if (!inEndRoundDelay){
			setPanelBtnsEnabled(true,false);
		}
	}



	
	/**
	 * Maps the offered actions into the four slots and decides whether the panel must go through a
	 * mode switch. With null betOptions only PANEL_MODE_NONE has an effect, hiding the panel, and
	 * any other mode is ignored.
	 */
	public void setBetOptions(BetOptionsData betOptions, int switchToMode){
		this.betOptions = betOptions;

		// Every slot starts empty, so any action not offered stays COMMAND_NONE.
		int[] commandOptions = new int[NUM_OF_PANEL_COMMANDS];
		commandOptions[0] = COMMAND_NONE;
		commandOptions[1] = COMMAND_NONE;
		commandOptions[2] = COMMAND_NONE;
		commandOptions[3] = COMMAND_NONE;
		
		if (betOptions == null){ //no options set mode to not in place bet mode so the panel can fly down w/e.
			if (switchToMode == PANEL_MODE_NONE){
				setPanelMode(switchToMode);
			}
		}
		else {
			
			// Split, hit, stay and double each fill their own slot. Deal and then insurance overwrite
			// all four slots, so insurance wins over deal/clear. Each of those fills two slots because
			// it is drawn as one big button over a pair.
			if (betOptions.isBetOption(BetOptionsData.ACTION_SPLIT)){
				commandOptions[0] = COMMAND_SPLIT;
			}
			if (betOptions.isBetOption(BetOptionsData.ACTION_HIT)){
				commandOptions[1] = COMMAND_HIT;
			}
			if (betOptions.isBetOption(BetOptionsData.ACTION_STAY)){
				commandOptions[2] = COMMAND_STAY;
			}
			if (betOptions.isBetOption(BetOptionsData.ACTION_DOUBLE)){
				commandOptions[3] = COMMAND_DOUBLE;
			}
			if (betOptions.isBetOption(BetOptionsData.ACTION_DEAL)){
				commandOptions[0] = COMMAND_CLEAR;
				commandOptions[1] = COMMAND_CLEAR;
				commandOptions[2] = COMMAND_DEAL;
				commandOptions[3] = COMMAND_DEAL;
			}
			if (betOptions.isBetOption(BetOptionsData.ACTION_INSURANCE)){
				commandOptions[0] = COMMAND_YES_INSURANCE;
				commandOptions[1] = COMMAND_YES_INSURANCE;
				commandOptions[2] = COMMAND_NO_INSURANCE;
				commandOptions[3] = COMMAND_NO_INSURANCE;
			}

			boolean optionsChanged = false;
			// A different requested mode, or a switch still pending, forces a full reset and a new
			// slide cycle.
			if (!(switchToMode == panelMode && this.switchToMode == NO_SWITCH)){
				optionsChanged = true;
			}
			
			if (optionsChanged){
				resetAllOptions();
			}
			setCommandsNormalOptions(commandOptions);

			if (!optionsChanged && panelMode == PANEL_MODE_NORMAL){
				for (int i = 0; i < commandOptions.length; i++) {
					if (commandOptions[i] != commandPanelOptions[i]){
						optionsChanged = true;
						break;
					}
				}
			}
			
			// setPanelMode slides the panel down first, and onProcess then shows it with the new
			// options.
			if (optionsChanged){
				setPanelMode(switchToMode);
			}
		}
		
	}
	
	/**
	 * Starts a slide when the direction changes or a mode switch is pending. Up puts the panel top
	 * at canvas height minus panel height, and down puts it just below the canvas: with height 480
	 * and a panel of 80, up is 400 and down is 480. The preloader moves alongside, centred
	 * horizontally with its bottom on the panel's bottom.
	 */
	private void setPanelMoveUp(boolean isUp){
		if (panelMoveUp != isUp || switchToMode != panelMode){
			panelMoveUp = isUp;
			int yDest;

			if (isUp){
				yDest = canvasSettings.getCanvasHeight() - rect.height;
			}else{
				yDest = canvasSettings.getCanvasHeight();
			}
			
			if (yDest != rect.top){
				moveToPoint(btnRects[0].left, yDest, 6);
				preLoader.moveToPoint((canvasSettings.getCanvasWidth() - preLoader.rect.width)/2,
						rect.height + yDest - preLoader.rect.height,6);
			}else{
				// Already at the target, so no move starts, and didJustRun is set by hand to let
				// onProcess apply the pending mode on its next tick.
				didJustRun = true;
			}
		}
	}
	
	@Override
	public void onProcess(long tick) {
		// A pending switch is applied only after a run has just ended (didJustRun true from the
		// last tick, no run now) and the panel is in its down position.
		if (!isOnRunToPoint() && didJustRun && !panelMoveUp){
			switch(switchToMode){
			case PANEL_MODE_NORMAL:
				panelMode = PANEL_MODE_NORMAL;
				if (betOptions != null){
					// Normal mode with options slides back up; without options the panel stays
					// down.
					setPanelMoveUp(true);
				}
				break;
			case PANEL_MODE_NONE:
				panelMode = PANEL_MODE_NONE;
				break;
			}
			
			switchToMode = NO_SWITCH;
		}
		
		// The press deadline has passed. Per-slot commands (ids below NUM_OF_PANEL_COMMANDS) have
		// their slots cleared until new options arrive, while higher ids other than clear lock and
		// fade the panel.
		if (btnShowPressedDelay > 0 && btnShowPressedDelay < tick){
			if (btnPressedType != NO_SWITCH){
				if (btnPressedType < NUM_OF_PANEL_COMMANDS){
					resetAllOptions();
				}else {
					if (btnPressedType >= NUM_OF_PANEL_COMMANDS && btnPressedType != COMMAND_CLEAR){
						setPanelBtnsEnabled(false, false);
					}
				}
			}
			
			setBtnPressedIndx(NO_SWITCH);
			btnShowPressedDelay = NO_SWITCH;
		}
		
		// Remembers whether the panel is moving, for the switch test above on the next tick.
		didJustRun = isOnRunToPoint();
		//run preloader animation
		preLoader.onProcess(tick);
		super.onProcess(tick);
	}
	
	@Override
	public void onDraw(Canvas g, Rectangle parentClip, Rectangle prevClip, Paint paint) {
		// Nothing is drawn while hidden or before initPosition has built the rectangles.
		if (panelMode == PANEL_MODE_NONE || btnRects == null) return;

		resetClip(g);

		// Slot 3 holding NO_INSURANCE marks the insurance layout, and its strip is drawn one
		// button height above the panel.
		if (commandPanelOptions[3] == COMMAND_NO_INSURANCE){
			try {
				insuranceStripBGimg = GameActivity.getSetCachedResImage(res,R.drawable.insurance_popup_bg);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			g.drawBitmap(insuranceStripBGimg, btnRects[0].left, rect.top - btnRects[0].height, paint);
		}
		
		g.drawBitmap(betCommandBGimg, btnRects[0].left, rect.top, paint);
		
		Paint tPaint = null;
		// tPaint stays null for enabled buttons, so their bitmaps draw with the Canvas defaults.
		if (isDisableBTN){
			tPaint = mAlphaPaint;
		}
		
		int drawingState;
		for (int i = 0; i < NUM_OF_PANEL_COMMANDS; i++) {
			drawingState = btnPressedIndx == i ? BUTTON_STATE_PRESSED : BUTTON_STATE_NORMAL;
			
			// Slot 3 holding deal or no-insurance selects the big-button layout; otherwise each
			// slot is its own button.
			if (commandPanelOptions[3] != COMMAND_DEAL && commandPanelOptions[3] != COMMAND_NO_INSURANCE){
				if (commandPanelOptions[i] != COMMAND_NONE){
					Bitmap textImg = btnTextimg[commandPanelOptions[i]][drawingState];
					g.drawBitmap(textImg, btnRects[i].left, btnRects[i].top, tPaint);
				} else {
					// An empty slot shows the faded image of the command whose id equals its
					// index, which for slots 0 to 3 is split, hit, stay and double.
					Bitmap textImg = btnTextimg[i][BUTTON_STATE_NORMAL];
					g.drawBitmap(textImg, btnRects[i].left, btnRects[i].top, mAlphaPaint);
				}
			}
			else {
				//big buttons span two slots
				boolean isPressed = btnPressedIndx == i || btnPressedIndx == i + 1;
				
				// A pair counts as pressed when either of its two slots was tapped.
				drawingState = isPressed ? BUTTON_STATE_PRESSED : BUTTON_STATE_NORMAL;
				// i/2 picks the left background for slot 0 and the right one for slot 2.
				Bitmap btnImg = bigBtnBGImg[i/2][drawingState]; 
				Bitmap textImg = btnTextimg[commandPanelOptions[i]][drawingState];

				g.drawBitmap(btnImg, btnRects[i].left, btnRects[i].top, tPaint);
				g.drawBitmap(textImg, btnRects[i].left, btnRects[i].top, tPaint);
				

				
				// The insurance text sits at slot 1's left edge, a quarter of a button height
				// above the panel, inside the strip.
				if (commandPanelOptions[3] == COMMAND_NO_INSURANCE){
					Paint p = new Paint();
					p.setColor(Color.WHITE);
					p.setTextSize(res.getInteger(R.attr.INSURANCE_TEXT_SIZE));
					p.setTypeface(Typeface.DEFAULT);
					g.drawText(
							AppManager.getInstance().getDB().getTranslation("INSURANCE_TEXT"), 
							btnRects[1].left, 
							rect.top - (btnRects[0].height/4), p);
				}
				
				
				
				// Skips the second slot of the pair, which the big button already covers.
				i++;
			}
		}
		
		preLoader.onDraw(g, parentClip, prevClip, paint);
		
	}



	/**
	 * Only ACTION_DOWN acts: the first rectangle under the finger that holds a command goes to
	 * onOptionSelected and, if handled, is marked pressed. Returns true only when a command was
	 * handled, and otherwise reports the event as not consumed.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent me) {
		boolean isProcessed = false;
		
		// Taps are ignored while sliding, while hidden, while locked, or while a previous press is
		// still being shown.
		if (isOnRunToPoint() || panelMode == PANEL_MODE_NONE || panelIsLOCK || btnPressedType != NO_SWITCH ) return isProcessed;
		int action = me.getAction();
		int px = (int) me.getX();
		int py = (int) me.getY();
		
		switch(action){
		case MotionEvent.ACTION_DOWN:
			for (int i = 0; i < btnRects.length; i++) {
				// In the big layout both slots of a pair hold the same command, so either half
				// triggers it.
				if (btnRects[i].contains(px, py) && commandPanelOptions[i] != COMMAND_NONE){
					if (panelMode == PANEL_MODE_NORMAL){
						isProcessed = onOptionSelected(commandPanelOptions[i]);
					}
					
					if (isProcessed){
						setBtnPressedIndx(i);
					}
					break;
				}
			}
			break;
			
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			break;
		}
		
		
		
		return isProcessed;
	}
	

	/**
	 * Sends the chosen command through the application API and, for most commands, starts the
	 * loading indicator. Every listed command returns true, even an out-of-range deal, so the
	 * press is still shown, while unknown ids return false.
	 */
	private boolean onOptionSelected(int optionSelected){
		boolean isProcessed = false;
		
		ApplicationAPI api = AppManager.getInstance().getApi();
		
		switch(optionSelected){
		case COMMAND_SPLIT:
			api.sendSplit();
			preLoader.setLoading(true);
			gameThread.splitTwoHands();
			isProcessed = true;
			break;
		case COMMAND_HIT:
			api.sendHit();
			preLoader.setLoading(true);
			isProcessed = true;
			break;
		case COMMAND_STAY:
			api.sendStay();
			gameThread.setFirstPlayerStandDelay();
			preLoader.setLoading(true);
			isProcessed = true;
			break;
		case COMMAND_DOUBLE:
			api.sendDouble();
			preLoader.setLoading(true);
			isProcessed = true;
			break;
		case COMMAND_DEAL:
			gameThread.clearTable(false);
			// Deal sends the amount of the first pot only when it lies within minBet and maxBet
			// inclusive.
			long bet = gameThread.rpcPots[0].getPotAmount();
			if (bet >= gameThread.minBet && bet <= gameThread.maxBet){
				gameThread.setBetChipsVisibility(false);
				api.sendDeal(bet);
				preLoader.setLoading(true);
			}
			else {
				// invalidBet gets 1 when the bet is above maxBet and 0 when it is below minBet;
				// with limits 10 and 500, a bet of 5 passes 0 and a bet of 600 passes 1.
				gameThread.invalidBet(bet >= gameThread.minBet ? 1 : 0);
			}
			isProcessed = true;
			break;
		case COMMAND_CLEAR:
			gameThread.clearCurrentBet();
			isProcessed = true;
			break;
		case COMMAND_YES_INSURANCE:
			// Insurance clears the slots at once, before onTouch records the press.
			resetAllOptions();
			api.sendInsurance(true);
			gameThread.setInsuranceChipVisibility(true);
			preLoader.setLoading(true);
			isProcessed = true;
			break;
		case COMMAND_NO_INSURANCE:
			resetAllOptions();
			api.sendInsurance(false);
			preLoader.setLoading(true);
			isProcessed = true;
			break;
		}

		return isProcessed;
	}



	/**
	 * Reports the pending mode while a switch is under way, so callers see the target rather than
	 * the current mode.
	 */
	public int getPanelMode(){
		return switchToMode != NO_SWITCH ? switchToMode : panelMode;
	}
	
	public void setPreloaderActive(boolean active){
		preLoader.setLoading(active);
	}
	
	/**
	 * Both modes record the target, unlock taps and slide the panel down, and onProcess finishes
	 * the switch; other values are ignored.
	 */
	private void setPanelMode(int modeTo){
		switch(modeTo){
		case PANEL_MODE_NORMAL:
			switchToMode = PANEL_MODE_NORMAL;
			panelIsLOCK = false;
			setPanelMoveUp(false);
			break;
		case PANEL_MODE_NONE:
			switchToMode = PANEL_MODE_NONE;
			panelIsLOCK = false;
			setPanelMoveUp(false);
			break;
		}
	}
	
	/**
	 * resetsComman panel options to pre-betting mode
	 */
	private void resetAllOptions(){
		// Clears all eight entries, not only the four slots.
		for (int i = 0; i < commandPanelOptions.length; i++) {
			commandPanelOptions[i] = COMMAND_NONE;
		}
	}
	
	/**
	 * enables betting, or locks it so that it is not clickable
	 */
	public void setPanelBtnsEnabled(boolean isOn, boolean inEndRoundDelay){
		// Stored on every call; while it is true, new options from setBetOptions do not unlock the
		// panel.
		this.inEndRoundDelay = inEndRoundDelay;
		
		// The lock blocks touches and the disable flag fades drawing, and both follow isOn.
		if (!isOn){
			panelIsLOCK = true;
			isDisableBTN = true;
		}else{
			panelIsLOCK = false;
			isDisableBTN = false;
		}
	}




	/***
	 * dispose needed to remove all references
	 */
	@Override
	public void onDispose() {
		super.onDispose();
		// Null options with PANEL_MODE_NONE hide the panel and slide it down.
		setBetOptions(null, PANEL_MODE_NONE);
	}
	
	
}
