/*
 * Draws a pot: a label with the amount on a three-part background, with columns of chip images
 * above it. setAmount sets the text, resizes the container to the label's width and splits the
 * amount greedily into chip denominations. onDraw lays those chips out in centred columns of up to
 * five, each chip drawn a little higher than the one before. An amount of zero or less draws
 * nothing.
 */
package com.telletia.blackjack.components;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.telletia.blackjack.R;
import com.telletia.infra.ui.components.ICanvas;
import com.telletia.infra.ui.components.UIComponent;
import com.telletia.infra.ui.components.UIContainer;
import com.telletia.infra.ui.components.UILabel;
import com.telletia.infra.ui.components.UIMultiFrameImage;
import com.telletia.infra.ui.geom.Rectangle;
import com.telletia.infra.utils.MyLog;
import com.telletia.infra.utils.ResourceManager;

import java.util.ArrayList;

public class RPCPot extends UIContainer {
	
	/**
	 * Highest number of chips in one column before a new column starts.
	 */
	private static final int CHIPS_ON_STACK				= 5;
	/**
	 * Denominations in rising order; each index is also the frame number in the chip strip. The
	 * greedy split in createChipStack depends on this order and on 1 being the smallest value.
	 */
	private static final int[] CHIP_VALUES          	= { 1, 5, 20, 100, 500, 1000, 5000, 10000 };
	
	// members:
	private UILabel text;
	
	// values:
	private int POT_TEXT_SIZE;
	private int POT_MIN_WIDTH;
	private int POT_PADDING_TEXT_WIDTH;
	private int CHIP_Y_OFFSET;
	
	private int chipStackBottom;
	private long amount = 0; // 0 for not show anything!
	/**
	 * Holds frame indices, with the smallest denominations at the front, as createChipStack builds
	 * it.
	 */
	private ArrayList<Integer> chipStack;
	private boolean isCommunityPot;
	
	// chipImages:
	private UIMultiFrameImage chipImages;
	
	public RPCPot(ICanvas canvasSettings, Resources res, boolean isCommunityPot) {
		super(canvasSettings);
		this.isCommunityPot = isCommunityPot;
		chipStack = new ArrayList<Integer>();
		
		CHIP_Y_OFFSET = res.getInteger(R.attr.CHIP_Y_OFFSET);
		POT_TEXT_SIZE = res.getInteger(R.attr.POT_TEXT_SIZE);
		POT_MIN_WIDTH = res.getInteger(R.attr.POT_MIN_WIDTH);
		POT_PADDING_TEXT_WIDTH = res.getInteger(R.attr.POT_PADDING_TEXT_WIDTH);
	
		// load chips:
		chipImages = new UIMultiFrameImage(canvasSettings, res, R.drawable.zitones_strip, 
				CHIP_VALUES.length, false, false);
		
		Bitmap buttonImagLeft = null;
		Bitmap buttonImagCenter = null;
		Bitmap buttonImagRight = null;
		try 
		{
			buttonImagLeft = ResourceManager.instance.getSetCachedResImage(res, R.drawable.pot_left_bg);
			buttonImagCenter = ResourceManager.instance.getSetCachedResImage(res, R.drawable.pot_center_bg);
			buttonImagRight = ResourceManager.instance.getSetCachedResImage(res, R.drawable.pot_right_bg);
		} 
		catch (Exception e) 
		{
			MyLog.printException(this, e, "problem at load buttonImage");
		}
		
		final Paint textPaint = new Paint();
		textPaint.setColor(Color.WHITE);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(POT_TEXT_SIZE);

		text = new UILabel(canvasSettings, null, textPaint, POT_MIN_WIDTH,
				buttonImagCenter.getHeight(), 3);
		text.setBgImages(buttonImagLeft, buttonImagCenter, buttonImagRight);
		text.setAutoExpanding(true);
		text.setMinDim(POT_MIN_WIDTH, 0);
		text.setPadding(POT_PADDING_TEXT_WIDTH, 0);
		
		// Room for one chip plus four offsets, exactly enough for a full column of five chips; the
		// label sits below.
		chipStackBottom = chipImages.rect.height + CHIP_Y_OFFSET * 4; // little space
		
		text.move(0, chipStackBottom);
		
		setChildren(new UIComponent[] {	text });
		
		setSize(POT_MIN_WIDTH, chipStackBottom + text.rect.height);
		
		setAmount(0);
	}
	
	public void setAmount(long amount) {
		this.amount = amount;
		
		text.setText(Long.toString(amount));
		// The pot's left edge follows the label, and its width follows the label's auto-expanded
		// width.
		rect.left = text.rect.left;
		setSize(text.rect.width, rect.height);
		
		createChipStack(amount);
	}
	
	public long getPotAmount() {
		return this.amount;
	}
	
	@Override
	public void onDraw(Canvas canvas, Rectangle intersectRect, 
			Rectangle returnRelevantRect, Paint paint)
	{
		if (amount > 0) {
			super.onDraw(canvas, intersectRect, returnRelevantRect, paint); // draw text!

			int i, j;
			final int chipAmounts = chipStack.size();
			// Ceiling division: 7 chips give 7/5 = 1 plus 1 for the remainder, so there are 2
			// columns.
			final int numOfGroups = (chipAmounts / CHIPS_ON_STACK) + ((chipAmounts % CHIPS_ON_STACK) != 0 ? 1 : 0);
			final int chipW = chipImages.rect.width;
			final int chipH = chipImages.rect.height;
			
			int xSt, xEd;
			// Centres all the columns within the pot's width.
			int xStart = rect.left + (rect.width - numOfGroups * chipW) / 2;
			// The top of the bottom chip in each column, so that chip ends at chipStackBottom.
			int yStart = rect.top + chipStackBottom - chipH;
			
			int x = xStart;
			int y = yStart;
			
			// Walks the list from its end in groups of up to five, so the largest chips fill the
			// leftmost column. With 7 chips, the first pass draws indices 2 to 6, then i becomes 1
			// and the second column draws indices 0 and 1.
			for (i = chipAmounts - 1; i >= 0; ) {
				
				// i+1 chips remain, so a full group of five is taken only when more than five
				// remain.
				if (i - CHIPS_ON_STACK >= 0) {
					xSt = (i - CHIPS_ON_STACK) + 1;
					xEd = xSt + CHIPS_ON_STACK;
				} else {
					xSt = 0;
					xEd = i + 1;
				}
				
				for (j = xSt; j < xEd; ++j) {
					chipImages.setCurrentFrame(chipStack.get(j));
					chipImages.setPos(x, y);
					chipImages.onDraw(canvas, intersectRect, returnRelevantRect, paint);
					y -= CHIP_Y_OFFSET;
				}
				i = xSt - 1;
				x += chipW;
				y = yStart;
			}
			
		}
	}
	

	/**
	 * Builds the stack greedily. For 126: 100 gives [3], 20 gives [2,3], 5 gives [1,2,3] and 1
	 * gives [0,1,2,3]. A zero or negative amount leaves the stack empty.
	 */
	private void createChipStack(long amount) {
		this.chipStack.clear();

		long temp = amount;
		int j;
		
		while (temp > 0) {
			// Scans down to the largest value not above temp; it always stops by index 0, because
			// temp is at least 1 and the smallest value is 1.
			for (j = CHIP_VALUES.length - 1; CHIP_VALUES[j] > temp; --j);
			chipStack.add(0, j); // lowest index is the lowest location 
			temp -= CHIP_VALUES[j];
		}
	}
}
