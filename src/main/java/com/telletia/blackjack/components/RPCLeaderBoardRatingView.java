/*
 * Shows a player's leaderboard rank as one crown picture cut from a horizontal strip holding nine
 * equal-width frames. setRanking selects the frame and requests a redraw, and onDraw copies only
 * that clip to the top-left corner. The view always measures to exactly one frame.
 */
package com.telletia.blackjack.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.telletia.blackjack.R;
import com.telletia.blackjack.utils.AppUtils;
import com.telletia.infra.ui.components.UIComponent;
import com.telletia.infra.ui.geom.Rectangle;

public class RPCLeaderBoardRatingView extends View{
	
	public static final int NUM_OF_RANK_LEVELS = 9;
	private int rankCrown;
	private int infoType = 0;
	private Bitmap crownStarStrip;
	private int frameWidth;
	private Rectangle rectCrownClip;

	
	public RPCLeaderBoardRatingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		crownStarStrip = BitmapFactory.decodeResource(getResources(), R.drawable.crowns);
		// Frame width is the strip width split nine ways; for example, a 900-pixel strip gives
		// 100-pixel frames.
		frameWidth = crownStarStrip.getWidth()/NUM_OF_RANK_LEVELS;
		rectCrownClip = new Rectangle();
	}

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {     
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(frameWidth, crownStarStrip.getHeight());
    }

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		AppUtils.drawRegion(canvas, crownStarStrip, rectCrownClip.left, rectCrownClip.top, rectCrownClip.width, rectCrownClip.height, 0, 0, UIComponent.ANCHOR_TOPLEFT, null);
	}
	
	public void setRanking(int rank) {
		rankCrown = rank;
		// Rank n selects frame n - 1. For example, rank 3 with 100-pixel frames clips from X 200.
		rectCrownClip.setRectangle((rankCrown-1)*frameWidth, 0, frameWidth, crownStarStrip.getHeight());
		invalidate();
	}

}
