/*
 * Animated loading indicator drawn on a canvas component: a light bitmap slides back and forth
 * behind a box bitmap. setLoading(true) resets the light and hides everything for
 * IN_GAME_LOADING_DELAY ms. onProcess is called with the current time; it ends that delay once it
 * has passed and moves the light. onDraw paints only while loading is on and the delay is over.
 */
package com.telletia.blackjack.components;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.telletia.blackjack.R;
import com.telletia.blackjack.screens.GameActivity;
import com.telletia.infra.ui.components.ICanvas;
import com.telletia.infra.ui.components.UIComponent;
import com.telletia.infra.ui.geom.Rectangle;
import com.telletia.infra.utils.ResourceManager;

public class GreenLightPreloader extends UIComponent{
	/**
	 * Used as the timer value, it makes now > loadingDialogTimer true for any clock time, so no
	 * delay applies.
	 */
	private static final int NO_NEED_LOADING_DIALOG = Integer.MIN_VALUE;
	private static final int IN_GAME_LOADING_DELAY = 2000;
	private boolean isOn;
	
	private Bitmap blackBallStrip,greenLightStrip;
	private int greenLightX,greenLightY;
	private long lastGreenMove;
	private boolean inMoveDelay;
	/**
	 * With a zero delay, one onProcess call arms the timer and the next one moves the light, so
	 * the light steps 50 px on every second call.
	 */
	private final int GREEN_LIGHT_MOVE_DELAY = 0;
	private final int GREEN_LIGHT_MOVE_X = 50;
	private final int GREEN_LIGHT_OFFSET_X = 10;
	private int greenLightMove;

	private boolean inDelay; //Hides the preloader until the loading delay has passed
	private long loadingDialogTimer;  //Time until which the preloader stays hidden
	
	public GreenLightPreloader(ICanvas canvasSettings, Resources res){
		super(canvasSettings);
		
		try{
		  blackBallStrip = GameActivity.getSetCachedResImage(res, R.drawable.preloader_box);
		  greenLightStrip = ResourceManager.instance.getSetCachedResImage(res, R.drawable.preloader_ball_of_light);
		}
		catch(Exception e){ e.printStackTrace(); }
		setSize(blackBallStrip.getWidth(), blackBallStrip.getHeight());
		
		init();
	}
	
	private void init(){
		isOn = false;
		inMoveDelay = false;
		initGreenLightXY();
		loadingDialogTimer = NO_NEED_LOADING_DIALOG;
		inDelay = false;
	}
	
	private void initGreenLightXY(){
		greenLightX = rect.left + GREEN_LIGHT_OFFSET_X;
		greenLightY = rect.top;
		greenLightMove = GREEN_LIGHT_MOVE_X;
	}
	
	public void onDraw(Canvas g, Rectangle intersectRect, Rectangle returnRect, Paint paint) {
		if(isOn && !inDelay){
		  g.drawBitmap(greenLightStrip, greenLightX, greenLightY, paint);
		  g.drawBitmap(blackBallStrip, rect.left, rect.top, paint);
		}
	}
	
	@Override
	public void onProcess(long now){
		if(now > loadingDialogTimer)
			inDelay = false;
		
		if(isOn && !inDelay){
			if(!inMoveDelay){
				lastGreenMove = now + GREEN_LIGHT_MOVE_DELAY;
				inMoveDelay = true;
			}
			else if(lastGreenMove <= now){
				inMoveDelay = false;
				updateGreenLightX();
			}
		}
		super.onProcess(now);
	}
	
	public void setLoading(boolean on){
		isOn = on;
		// Reads rect again on every call, so a component that has moved restarts its light at its
		// current position.
		initGreenLightXY();
		if(on){
			inMoveDelay = false;
			loadingDialogTimer = System.currentTimeMillis() + IN_GAME_LOADING_DELAY;
			inDelay = true;
		}
		else
			loadingDialogTimer = NO_NEED_LOADING_DIALOG;
	}
	
	/**
	 * With rect.left 0, width 300 and a 100 px light starting at x 10, the light goes 10, 60, 110,
	 * 160, 210. At 210 (>= 200) it turns and goes 160, 110, 60, 10, -40. At -40 (<= 0) it turns
	 * back to 10.
	 */
	private void updateGreenLightX(){
		if(greenLightMove > 0){
			if(greenLightX >= rect.left + rect.width - greenLightStrip.getWidth())
				greenLightMove = -greenLightMove;
		}
		else if(greenLightX <= rect.left)
			greenLightMove = -greenLightMove;
		greenLightX += greenLightMove;
	}
}
