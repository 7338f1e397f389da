/*
 * Draws one playing card from sprite strips: a five-frame background strip, a strip of four suit
 * shapes and two strips of thirteen numbers, one red and one black. A card id of NO_CARD draws
 * nothing and CARD_FLIPPED draws the back. Any other non-negative id is split by setCardId into
 * shape (id / 13) and number (id % 13). While the component is moving, its first
 * CARD_NUM_OF_FRAMES run steps show successive background frames before the card settles.
 */
package com.telletia.blackjack.components;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.telletia.blackjack.R;
import com.telletia.blackjack.screens.GameActivity;
import com.telletia.blackjack.utils.AppUtils;
import com.telletia.infra.ui.components.ICanvas;
import com.telletia.infra.ui.components.UIComponent;
import com.telletia.infra.ui.geom.Rectangle;

public class RPCCard extends UIComponent{
	
	
	
	/**
	 * CARD_FLIPPED leaves the last face's shape and number in place, since setCardId only splits
	 * ids above -1.
	 */
	public final static int CARD_FLIPPED = -1;
	public final static int NO_CARD = Integer.MIN_VALUE;
	
	public final static int CARD_STATE_NORMAL = 0;
	public final static int CARD_STATE_ALPHA = 1;
	public final static int CARD_STATE_SHOW_DOWN = 2;
	/**
	 * Alpha of 170 out of 255, used in CARD_STATE_ALPHA.
	 */
	public final static int CARD_ALPHA = 170;
	
	/**
	 * Frames in the background strip: frame 0 is drawn for a face-down card without the titled
	 * image, frame 4 under a face, and the run animation steps through them.
	 */
	public final static int CARD_NUM_OF_FRAMES = 5;

	
	public final static int CARD_TYPE_PLAYER = 0;
	public final static int CARD_TYPE_COMMUNITY = 1;
	
	
	public int CARD_SHOWDOWN_Y_OFFSET;
	
	private Bitmap cardBG;
	private Bitmap cardShape;
	private Bitmap cardRedNumber;
	private Bitmap cardBlackNumber;
	private Bitmap cardTitled;
	
	private int cardNumFrameWidth;
	private int cardBgFrameWidth;
	private int cardShapeFrameWidth;
	
	private Paint cardAlphaPaint;
	private int cardId;
	private int cardState;
	private boolean isRotation;
	private float rotationAngle;

	private int shape;
	private int number;
	private boolean canTitled;
	
	

	/**
	 * Both card types load the same table images. Frame widths come from dividing the strips into
	 * 5, 4 and 13 equal frames, and the component is sized to one background frame. A load failure
	 * is printed and leaves the size unset.
	 */
	public RPCCard(ICanvas canvasSettings, Resources res,int cardType, boolean canTitled) {
		super(canvasSettings);
		cardId = NO_CARD;
		isRotation = false;
		cardAlphaPaint = new Paint();
		cardAlphaPaint.setAlpha(CARD_ALPHA);
		this.canTitled = canTitled;
		
		try {
			// Both types use the table's card images.
			switch(cardType){
			case CARD_TYPE_PLAYER:
			case CARD_TYPE_COMMUNITY:
				cardBG = GameActivity.getSetCachedResImage(res, R.drawable.card_table_bg);
				cardShape = GameActivity.getSetCachedResImage(res, R.drawable.card_table_shapes);
				cardRedNumber = GameActivity.getSetCachedResImage(res, R.drawable.card_table_red_number);
				cardBlackNumber = GameActivity.getSetCachedResImage(res, R.drawable.card_table_black_number);
				break;
			}
			
			cardBgFrameWidth = cardBG.getWidth() / CARD_NUM_OF_FRAMES;
			cardShapeFrameWidth = cardShape.getWidth() / 4;
			cardNumFrameWidth = cardBlackNumber.getWidth() / 13;
			
			setSize(cardBgFrameWidth, cardBG.getHeight());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	public void setRotation(float ang){
		isRotation = true;
		rotationAngle = ang;		
	}

	@Override
	public void onDraw(Canvas g, Rectangle parentClip, Rectangle prevClip, Paint paint) {
		
		if (cardId == NO_CARD){
			return;
		}
		
		setComponentClip(g,parentClip,prevClip);
		
		
		// During the first CARD_NUM_OF_FRAMES run steps the background frame matching the step is
		// shown, and face-down cards skip this; with a frame width of 70, step 2 draws the strip
		// from x 140.
		if (isOnRunToPoint() && onRunSteps < CARD_NUM_OF_FRAMES && cardId != CARD_FLIPPED){
			int localX = onRunSteps * rect.width;
			
			AppUtils.drawRegion(g, cardBG, localX, 0, rect.width, rect.height, rect.left, rect.top, paint);
		}
		else {		
			Paint tpaint = paint;
			switch(cardState){
				case CARD_STATE_NORMAL:
					break;
				case CARD_STATE_ALPHA:
					tpaint = cardAlphaPaint;
					break;
				case CARD_STATE_SHOW_DOWN:
					break;
			}
			
				if (cardId == CARD_FLIPPED){
					if (canTitled){
						g.drawBitmap(cardTitled, rect.left, rect.top, tpaint);
					}else{
						AppUtils.drawRegion(g, cardBG, 0, 0, rect.width, rect.height, rect.left, rect.top, tpaint);
					}
				}
				else{
					// A face is frame 4 of the background, with the shape frame in the
					// bottom-right corner and the number frame at the top-left.
					AppUtils.drawRegion(g, cardBG, rect.width * 4, 0, rect.width, rect.height, rect.left, rect.top, tpaint);
					AppUtils.drawRegion(g, cardShape, shape * cardShapeFrameWidth, 0, cardShapeFrameWidth, cardShape.getHeight(), rect.getRight() - cardShapeFrameWidth, rect.getBottom() - cardShape.getHeight(), tpaint);
					Bitmap numImg = null;
					// Shapes 1 and 2 use the red number strip, and shapes 0 and 3 the black one.
					switch (shape){
					case 0:
						numImg = cardBlackNumber;
						break;
					case 1:
						numImg = cardRedNumber;
						break;
					case 2:
						numImg = cardRedNumber;
						break;
					case 3:
						numImg = cardBlackNumber;
						break;
					}
					AppUtils.drawRegion(g, numImg, number * cardNumFrameWidth, 0, cardNumFrameWidth, numImg.getHeight(), rect.left, rect.top, tpaint);
				}
			}
	}
	

	
	public void setCardId(int id){
		if (cardId != id){
			cardId = id;
		}
		if (cardId != NO_CARD && cardId > -1){
			// Id 27 gives shape 2 and number 1, drawn from shape frame 2 and number frame 1.
			shape = cardId / 13;
			number = cardId % 13;
		}

		// Every call, even with an unchanged id, returns the card to normal drawing.
		setCardState(CARD_STATE_NORMAL);

	}
	
	public int getCardId(){
		return cardId;
	}

	public void setCardState(int cardState) {
		if (this.cardState != cardState){
			this.cardState = cardState;
		}
	}
	
}
