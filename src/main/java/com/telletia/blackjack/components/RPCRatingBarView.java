/*
 * Custom view that draws an experience bar. It draws an empty bar, a fill part clipped to how far
 * the experience has moved between two bounds, a crown frame at the right end chosen by rank, and
 * centred "XP: n" text. setRanking works out the clip rectangles, text and text bounds and then
 * invalidates. onDraw only reads these values, so setRanking must be called before the view first
 * draws, because measureText needs mExperience.
 */
package com.telletia.blackjack.components;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.telletia.blackjack.R;
import com.telletia.blackjack.utils.AppUtils;
import com.telletia.infra.ui.components.UIComponent;
import com.telletia.infra.ui.geom.Rectangle;

public class RPCRatingBarView extends View {

	/**
	 * The crown strip holds this many frames of equal width, one for each rank.
	 */
	public static final int NUM_OF_RANK_LEVELS = 9;
	
	private Bitmap crownStarStrip;
	private Bitmap experienceFillImage;
	private Bitmap experienceBarEmpty;
	private Rectangle rectCrownClip;
	private Rectangle rectfillClip;
	private int rankCrown = 0;
	private int frameWidth;			// crown strip frame witdth
	private int experienceFillWidth = 0;
	private Paint textPaint;
	private String mExperience;
	private Rect experienceRect;
	
	public RPCRatingBarView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		
		Resources res = getResources();
		
		experienceBarEmpty = BitmapFactory.decodeResource(res,	R.drawable.experience_empty_bar);
		experienceFillImage = BitmapFactory.decodeResource(res,	R.drawable.experience_fill_bar);
		
		crownStarStrip = BitmapFactory.decodeResource(res, R.drawable.crowns);
		// Integer division; any leftover pixels at the strip's right end are never drawn.
		frameWidth = crownStarStrip.getWidth() / NUM_OF_RANK_LEVELS;
		
		rectCrownClip = new Rectangle();
		rectfillClip  = new Rectangle();
		experienceRect = new Rect();
		
		//initialize text paint
		textPaint = new Paint();
		textPaint.setTextSize(res.getInteger(R.attr.EXPERIENCE_TEXT_SIZE));
		textPaint.setColor(Color.WHITE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
	
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	    // The view always takes the empty bar bitmap's size, whatever the parent offers.
	    setMeasuredDimension(experienceBarEmpty.getWidth(), experienceBarEmpty.getHeight());
	    
	}
	
	@Override
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
		
		canvas.drawBitmap(experienceBarEmpty, 0, 0, null);
		AppUtils.drawRegion(canvas, experienceFillImage, rectfillClip.left, rectfillClip.top, rectfillClip.width, rectfillClip.height, 0, 0, UIComponent.ANCHOR_TOPLEFT, null);
		// The crown is placed at the bar's right edge, one pixel in from the end.
		AppUtils.drawRegion(canvas, crownStarStrip, rectCrownClip.left, rectCrownClip.top, rectCrownClip.width, rectCrownClip.height,
				experienceBarEmpty.getWidth() - frameWidth - 1, 0, UIComponent.ANCHOR_TOPLEFT, null);
		
		int textHeight = (int) textPaint.getTextSize();
		int textWidth = (int) textPaint.measureText(mExperience);
		// getTextBounds gives a negative top, measured up from the baseline, so this value moves
		// the baseline down enough for the text's top to sit at y = 1.
		int containerTop = (0 - experienceRect.top) + 1;
		// Shift binds more loosely than minus, so this is (barWidth - textWidth) / 2.
		int containerLeft = experienceBarEmpty.getWidth() - textWidth >> 1;
		containerTop = containerTop + (experienceBarEmpty.getHeight() - textHeight >> 1);
		
		canvas.drawText(mExperience, containerLeft, containerTop, textPaint);
		
		
		
	}

	
	public void setRanking(int playerRank, int experience, long lowerBound, long upperBound)
	{
		rankCrown = playerRank;
		// Ranks start at 1: rank 1 takes frame 0 at x = 0, and rank 3 starts at 2 * frameWidth.
		rectCrownClip.setRectangle((rankCrown - 1) * frameWidth, 0, frameWidth, crownStarStrip.getHeight());
		
		//set fill bar
		experienceFillWidth = (int) (((float)(experience - lowerBound)/(float)(upperBound - lowerBound)) *experienceFillImage.getWidth());
		rectfillClip.setRectangle(0, 0, experienceFillWidth, experienceFillImage.getHeight());
		
		mExperience = "XP: " + Integer.toString(experience);
		// Bounds are saved so onDraw can place the text without measuring its height again.
		textPaint.getTextBounds(mExperience, 0, mExperience.length(), experienceRect);
		invalidate();
	}
	

}
