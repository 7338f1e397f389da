/*
 * Lays out and animates one blackjack hand (the dealer's, the player's, or the player's split row)
 * as up to 11 overlapping cards, a hand-value bubble and a result strip. Callers pass card id
 * arrays through setDealerCards, setPlayerCards or setCommunityCards. Cards beyond the previous
 * count are dealt one at a time from a deck point: dealCurrentCardIndex launches each card, the
 * cardMoveFinished action completes it, and onProcess releases the next card once canDealNextCard
 * is set and nextDealCardsTime has passed. dealCardIndex, the slot X table and handValuesArray are
 * shared by the deal, label and split code. Calling restoreLastGameCards before the next set call
 * places cards at once instead of dealing them, and resetCards returns everything to the deck for
 * a new round.
 */
package com.telletia.blackjack.components;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.telletia.blackjack.R;
import com.telletia.blackjack.protocol.dataobjects.HandWinData;
import com.telletia.blackjack.protocol.dataobjects.PlayerHandData;
import com.telletia.blackjack.screens.GameActivity;
import com.telletia.infra.logic.Action;
import com.telletia.infra.ui.components.UIComponent;
import com.telletia.infra.ui.components.UIContainer;
import com.telletia.infra.ui.components.UIImage;
import com.telletia.infra.ui.components.UILabel;
import com.telletia.infra.utils.MyLog;
import com.telletia.infra.utils.ResourceManager;

import java.util.ArrayList;

public class RPCCommunityCards extends UIContainer {
	public static final float DEAL_CARD_ROTATION = -45f;
	public static final int CARD_MOVE_FRAME_OFFSET = 2;
	public static final int DEAL_CARD_DELAY = 100;
	public static final int DEAL_LAST_CARD_DELAY = 500;
	public static final int DEAL_FIRST_SPLIT_CARD_DELAY = 800;
	/**
	 * Serves two roles: as dealCardIndex it means "place all cards at once", and as a card id it
	 * marks a card slot that holds no card.
	 */
	private static final int NO_DEAL_CARD_ANIMATION = Integer.MIN_VALUE;
	
	public static final int CARD_TYPE_DEALER = 0;
	/**
	 * The three hand types differ only in the Y row chosen in initCardsPositioning and in the
	 * dealer and split special cases.
	 */
	public static final int CARD_TYPE_PLAYER = CARD_TYPE_DEALER + 1;
	public static final int CARD_TYPE_PLAYER_SPLIT = CARD_TYPE_PLAYER + 1;
	
	int currentCardsNumber;
	
	public RPCCard[] rpcCards;
	private int[] cardsData;
	private String[] handValuesArray;
	private int[] communityCardsXPos;
	boolean firstHandStand = false;
	private int handStatus;
	private int dealerSecondStatus;
	boolean needDealCommunityCards=false;
	int cardSpacing=0;
	private GameView.GameThread gameThread;
	int dealCardIndex;
	long nextDealCardsTime;
	boolean isSplitted;
	boolean isLastGameRestoreCards;
	Action cardMoveFinished;
	private int COMMUNITY_CARD_Y_POS;
	private boolean isHandActive = true;
	private int cardsType;
	
	private int cardBgFrameWidth;
	private int COMMUNITY_CARD_X_SPACE;
	private int COMMUNITY_DEALER_CARDS_Y_OFFSET;
	private int COMMUNITY_CARDS_DECK_Y_POS;
	private int COMMUNITY_CARDS_SPLIT_Y_OFFSET;
	private int HAND_DESC_LABEL_PADDING_OFFSET;
	private UILabel handDesc;
	private UIImage statusStrip;
	private Bitmap stripBJ;
	private Bitmap stripBust;
	private Bitmap stripPush;
	private Bitmap stripWin;
	boolean canDealNextCard;
	private Bitmap handLabelDefault;
	private Bitmap handLabelInTurn;
	boolean playSound;

	
	public RPCCommunityCards(GameView.GameThread game, int type) {
		super(game);
		gameThread = game;
		cardsType = type;
		isLastGameRestoreCards = false;
		isSplitted = false;
		final Resources res = game.getContext().getResources();
		ResourceManager rm = ResourceManager.instance;
		ArrayList<UIComponent> listChildren = new ArrayList<UIComponent>();
		// Eleven card objects are kept, while the slot X table gets one extra entry.
		rpcCards = new RPCCard[11];
		handValuesArray = new String[11];
		for (int i = 0; i < rpcCards.length; i++) {
			rpcCards[i] = new RPCCard(game, res, RPCCard.CARD_TYPE_COMMUNITY, false);
			
			listChildren.add(rpcCards[i]);
			handValuesArray[i] = "";
		}

		cardMoveFinished = new Action(false) {
			
			@Override
			protected boolean runAction() {
				// The action detaches itself so that only the card currently being dealt reports
				// back, before its bubble is refreshed.
				rpcCards[dealCardIndex].removeEventAction(ActionEvent.ON_MOVE_FINISHED);
				updateHandDescriptionLabel(isHandActive);
				// blackjack (4) or bust (3) on a split hand shows its strip right away
				if(isSplitted && (handStatus == PlayerHandData.HAND_STATUS_BLACK_JACK || handStatus == PlayerHandData.HAND_STATUS_BUST)) { 
					setStatusStrip(handStatus);
					setStatusStripVisible(true);
				}
				
				// If more cards remain, the next one is released 100 ms from now. After the last
				// card, the deal flag is cleared and the game thread's animation queue is
				// released.
				if(dealCardIndex< (currentCardsNumber-1)){
					dealCardIndex++;
					nextDealCardsTime = System.currentTimeMillis() + DEAL_CARD_DELAY;
				}else {
					MyLog.printLog(this, "finished the cards deal. call setDealPlayersCards(false)");
					needDealCommunityCards = false;
					gameThread.setAnimationQueue(false);
				}
				// This is set in both branches, but dealCommunityCards still does nothing once
				// needDealCommunityCards is false.
				canDealNextCard = true;
				return false;
			}
		};
		HAND_DESC_LABEL_PADDING_OFFSET = res.getInteger(R.attr.HAND_LABEL_DESC_OFFSET);
		try {
			handLabelDefault = rm.getSetCachedResImage(res , R.drawable.sum_bubble);
			handLabelInTurn = rm.getSetCachedResImage(res , R.drawable.sum_bubble_turn);
		} catch (Exception e) {
			MyLog.printLog(this, "***Sum Label Background loading exception*** \n" + e.getMessage());
		}
		Paint p = new Paint();
		p.setColor(Color.WHITE);
		p.setTextSize(res.getInteger(R.attr.SUM_BUBBLE_TEXT_SIZE));
		p.setTypeface(Typeface.DEFAULT_BOLD);
		
		handDesc = new UILabel(game, "", p);
		listChildren.add(handDesc);
		
		//Initializing hand status strip bitmaps
		try {
			stripBJ = GameActivity.getSetCachedResImage(res, R.drawable.blackjack_strip);
			stripBust = GameActivity.getSetCachedResImage(res, R.drawable.bust_strip);
			stripPush = GameActivity.getSetCachedResImage(res, R.drawable.push_strip);
			stripWin = GameActivity.getSetCachedResImage(res, R.drawable.win_strip);
		} catch (Exception e) {
			MyLog.printLog(this, "***Status strip loading images exception*** \n" + e.getMessage());
		}
		statusStrip = new UIImage(game);
		listChildren.add(statusStrip);
		
		COMMUNITY_CARD_X_SPACE = res.getInteger(R.attr.COMMUNITY_CARD_X_SPACE);
		COMMUNITY_DEALER_CARDS_Y_OFFSET = res.getInteger(R.attr.COMMUNITY_DEALER_CARDS_Y_OFFSET);
		COMMUNITY_CARDS_DECK_Y_POS = res.getInteger(R.attr.COMMUNITY_CARDS_DECK_Y_POS);
		// The split row is raised by a full card height plus the resource offset, so it never
		// overlaps the player row.
		COMMUNITY_CARDS_SPLIT_Y_OFFSET = rpcCards[0].rect.height + res.getInteger(R.attr.COMMUNITY_CARDS_SPLIT_Y_OFFSET);
		
		cardBgFrameWidth = rpcCards[0].rect.width;
		cardSpacing = cardBgFrameWidth + COMMUNITY_CARD_X_SPACE;
		
		// Cards overlap by half a spacing, so eleven of them take about 11 * cardSpacing / 2 of
		// width.
		setSize(rpcCards.length * cardSpacing / 2, rpcCards[0].rect.height);
		
		UIComponent[] children = new UIComponent[listChildren.size()];
		listChildren.toArray(children);
		setChildren(children);
		
		initCardsPositioning(rpcCards);
	}

	private void initCardsPositioning(RPCCard[] rpcCards) {
		for (int i = 0; i < rpcCards.length; i++) {
			if(rpcCards[i]!= null) {
				// Every card starts at the deck point. The X uses integer division first: with
				// width 800, 800/6 = 133, and 133 * 5 = 665.
				rpcCards[i].moveToPoint(canvasSettings.getFullCanvasWidth()/6*5, COMMUNITY_CARDS_DECK_Y_POS);
			}
		}
		
		switch(cardsType) {
		case CARD_TYPE_DEALER:
			COMMUNITY_CARD_Y_POS = COMMUNITY_CARDS_DECK_Y_POS + COMMUNITY_DEALER_CARDS_Y_OFFSET;
			break;
		case CARD_TYPE_PLAYER:
			// The player row is derived from the canvas height. For example, with height 480 and
			// card height 100: 380 / 1.7 = 223.5, truncated to 223.
			COMMUNITY_CARD_Y_POS = (int)((canvasSettings.getFullCanvasHeight()-rpcCards[0].rect.height) /1.7);
			break;
		case CARD_TYPE_PLAYER_SPLIT:
			COMMUNITY_CARD_Y_POS = (int)((canvasSettings.getFullCanvasHeight()-rpcCards[0].rect.height) /1.7) - COMMUNITY_CARDS_SPLIT_Y_OFFSET ;
			break;
		}
		// Slots are built once and then only shifted by updateCommunityCardXPOS; resetCards nulls
		// them so they are rebuilt here. Example: width 800, card width 100, space 20 gives
		// cardSpacing 120 and firstX 350 - 30 = 320, so slots are 320, 380, 440 and so on. A
		// two-card hand spans 320 to 480, centred on 400.
		if (communityCardsXPos == null) {
			communityCardsXPos = new int[rpcCards.length+1];
			int firstX = (canvasSettings.getFullCanvasWidth()- cardBgFrameWidth) / 2- cardSpacing/4;
			for (int i = 0; i < communityCardsXPos.length; i++) {
				communityCardsXPos[i] = cardSpacing/2 * i + firstX;
			}
		}
		dealCardIndex = 0;
	}
	
	public void updateLastHandValue(String handValue) {
		if(handDesc.isVisible()) {
			// The value belongs to the last card's index, the same slot the label reads after the
			// final deal.
			handValuesArray[currentCardsNumber-1] = handValue;
			isHandActive = false;
			updateHandDescriptionLabel(false);
		}
	}
	
	private void updateHandDescriptionLabel(boolean active) {
		// Both bubble images are drawn at the in-turn bitmap's size.
		handDesc.setSize(handLabelInTurn.getWidth(), handLabelInTurn.getHeight());
		Bitmap currBG; 
		if(active){
			currBG = handLabelInTurn;
		}
		else{
			currBG = handLabelDefault;
		}
		handDesc.setBgImages(currBG, currBG, currBG);
		// The bubble sits just left of the first slot, vertically centred on the card row.
		handDesc.moveToPoint(communityCardsXPos[0] - handDesc.rect.width, COMMUNITY_CARD_Y_POS + (rpcCards[0].rect.height - handDesc.rect.height)/2);
		handDesc.setAnchor(ANCHOR_CENTERCENTER);
		handDesc.setPadding(-HAND_DESC_LABEL_PADDING_OFFSET, 0, 0, HAND_DESC_LABEL_PADDING_OFFSET);
		// Normally the label shows the value after the card at dealCardIndex. During a restore it
		// shows index 0 for the dealer or the last card's value for a player.
		int handId = dealCardIndex;
		if(isLastGameRestoreCards) {
			if(cardsType == CARD_TYPE_DEALER) handId = 0; else handId = cardsData.length-1;
		}
		handDesc.setText(handValuesArray[handId]);
		handDesc.setVisible(true);
	}
	
	public void setStatusStrip(int[] handStatus) {
		setStatusStrip(handStatus[0]);
		// The dealer keeps the second status so setStatusStripVisible(1) can switch to it later.
		if(cardsType == CARD_TYPE_DEALER && handStatus.length> 1){
			dealerSecondStatus = handStatus[1];
		}
	}
	
	public void setStatusStrip(int handStatus) {
		Bitmap statusImage = null;
		switch (handStatus) {
		case HandWinData.HAND_WIN_STATUS_BLACKJACK:
			statusImage = stripBJ;
			break;
		case HandWinData.HAND_WIN_STATUS_BUST:
			statusImage = stripBust;
			break;
		case HandWinData.HAND_WIN_STATUS_PUSH:
			statusImage = stripPush;
			break;
		case HandWinData.HAND_WIN_STATUS_WIN:
			statusImage = stripWin;
			break;
		default:
			break;
		}
		// The strip is always left hidden here, and a caller must show it with
		// setStatusStripVisible.
		statusStrip.setVisible(false);
		if(statusImage == null) {statusStrip.setImage(null); return;}
		statusStrip.setImage(statusImage);
		int xPos = (canvasSettings.getFullCanvasWidth()-statusImage.getWidth())/2;
		// The strip is centred horizontally, and its Y is the card row's middle minus a third of
		// the strip's own height.
		int yPos = COMMUNITY_CARD_Y_POS + rpcCards[0].rect.height/2 - (statusStrip.rect.height/3);
		statusStrip.moveToPoint(xPos, yPos);
	}
	
	public void setStatusStripVisible(boolean isVisible) {
		statusStrip.setVisible(isVisible);
	}

	public void setStatusStripVisible(int dealerHand) {
		if(dealerHand == 1) {
			setStatusStrip(dealerSecondStatus);
		}
		statusStrip.setVisible(true);
	}
	
	public void restoreLastGameCards(boolean isSplit) {
		// This flag is consumed and cleared by the next setCommunityCards call.
		isLastGameRestoreCards = true;
		if(isSplit) isSplitted = true;
		setStatusStripVisible(true);
	}
	
	public boolean setDealerCards(int[] cards, String[] handValues) {
		for (int i = 0; i < handValues.length; i++) {
			handValuesArray[i] = handValues[i]; 
		}
		// The dealer's bubble is shown as in-turn only when a second card exists with an id other
		// than -1.
		isHandActive = (cards != null && cards[1] != -1);
		return setCommunityCards(cards);
	}

	public boolean setPlayerCards(PlayerHandData hand, boolean isHandActive) {
		handValuesArray[hand.cards.length-1] = hand.handValue; 
		handStatus = hand.status;
		this.isHandActive = isHandActive;
		return setCommunityCards(hand.cards);
	}

	
	public boolean setCommunityCards(int[] cards) {
		int oldCardsNumber = 0; 
		if(cardsData != null) oldCardsNumber = cardsData.length; 
		cardsData = cards;
		currentCardsNumber = (cardsData != null) ? cardsData.length : 0;
		if(isLastGameRestoreCards){
			dealCardIndex = NO_DEAL_CARD_ANIMATION;
			// This shifts the slots cards.length - 2 times, matching the one shift per card beyond
			// the second that dealing would have made.
			for (int i = 2; i < cardsData.length; i++) {
				updateCommunityCardXPOS();
			}
			updateHandDescriptionLabel(isHandActive);
			// The flag is cleared only after the label update, because updateHandDescriptionLabel
			// reads it to choose the value index.
			isLastGameRestoreCards = false;
		}else{
			if(!isHandActive && cardsType != CARD_TYPE_DEALER){ //not restore
				updateHandDescriptionLabel(isHandActive);
			}
		}

		// A dealer array that had two cards counts as one, so index 1 is dealt again with its
		// current id and the second card is redrawn.
		if(cardsType == CARD_TYPE_DEALER && oldCardsNumber == 2) oldCardsNumber--;
		
		// Instant placement: every card gets its id and final slot, and dealCardIndex ends on the
		// last card.
		if(dealCardIndex == NO_DEAL_CARD_ANIMATION) { //showCardsImmediately
			dealCardIndex = currentCardsNumber-1;
			for (int i = 0; i < currentCardsNumber; i++) {
				rpcCards[i].setCardId(cardsData[i]);
				rpcCards[i].moveToPoint(communityCardsXPos[i], COMMUNITY_CARD_Y_POS);
			}
		} else if(oldCardsNumber<currentCardsNumber){
			dealCardIndex = oldCardsNumber;
			nextDealCardsTime = 0;
			needDealCommunityCards = true;
			//in case of splitted hand, the first card is alredy on screen
			if(cardsType == CARD_TYPE_PLAYER_SPLIT && dealCardIndex == 1 && !firstHandStand) { 
				// The split hand's second card waits 800 ms. canDealNextCard lets onProcess deal
				// it once the time passes, unless firstHandStand has been set.
				nextDealCardsTime = System.currentTimeMillis() + DEAL_FIRST_SPLIT_CARD_DELAY;
				canDealNextCard = true;
			} else {
				dealCurrentCardIndex();
			}
			setAnimateState(ANIM_STATE_ON);
		} else if(currentCardsNumber<oldCardsNumber){
			MyLog.printLog(this, "currentCardsNumber < oldCardsNumber!!!!!!!!!!!!!!!!!!!!!!");
			initCardsPositioning(rpcCards);
			setAnimateState(ANIM_STATE_OFF);
			for (RPCCard card : rpcCards) {
				card.setCardId(NO_DEAL_CARD_ANIMATION);
			}
		}
		// The result tells the caller whether a timed deal is still pending.
		return needDealCommunityCards;
	}

	public void setSplitFirstHandStandDelay() {
		if(cardsType == CARD_TYPE_PLAYER_SPLIT && isSplitted) firstHandStand = true;
	}

	/**
	 * Each deal blocks the next one until cardMoveFinished runs, then registers that action and
	 * moves the card to its slot.
	 */
	private void dealCurrentCardIndex() {
		canDealNextCard = false;
		RPCCard card = rpcCards[dealCardIndex];
		// An index beyond the data gives the card the no-card id.
		int cardId = (cardsData != null && dealCardIndex<cardsData.length) ? cardsData[dealCardIndex] : NO_DEAL_CARD_ANIMATION ;
		card.setCardId(cardId);
		card.setEventAction(Action.ActionEvent.ON_MOVE_FINISHED, cardMoveFinished);
        // The dealer's second card is redealt in place, so the slots are not shifted for it.
        if(cardsType != CARD_TYPE_DEALER || dealCardIndex != 1) updateDealPos();
		card.moveToPoint(communityCardsXPos[dealCardIndex], COMMUNITY_CARD_Y_POS, 7);
		// play deal and deal reveres sounds 
		gameThread.soundManager.play(GameActivity.SOUND_ID_CARD, true);
	}
	
	
	private boolean updateCommunityCardXPOS() {
		// Shifting every slot left by a quarter spacing keeps the hand centred, because each extra
		// card widens it by half a spacing. With spacing 120, each shift is 30.
		if(cardsData != null && cardsData.length > 2) {
			for (int i = 0; i < communityCardsXPos.length; i++) {
				communityCardsXPos[i] = communityCardsXPos[i] - cardSpacing/4;
			}
			return true;
		}
		return false;
	}
	

	
	private void updateDealPos() {
		if(updateCommunityCardXPOS()){
			// Only cards already dealt are repositioned; the card being dealt flies straight to
			// its new slot.
			for (int i = 0; i < dealCardIndex; i++) {
				rpcCards[i].moveToPoint(communityCardsXPos[i], COMMUNITY_CARD_Y_POS);
			}
			handDesc.moveToPoint(communityCardsXPos[0] - handDesc.rect.width, COMMUNITY_CARD_Y_POS + (rpcCards[0].rect.height - handDesc.rect.height)/2);
		}
	}
	
	/**
	 * The method has three modes. MIN_VALUE sends card 1 back to the deck hidden. -1 removes the
	 * last card from this hand and returns its id. Any other value makes this hand hold that
	 * single card and returns -1.
	 */
	public int updateSplitYPosAndHandCards(int cardSplitted) {
		//set Splited card as single one in hand to Deal card
		if(cardSplitted == Integer.MIN_VALUE){ 
			rpcCards[1].setCardId(NO_DEAL_CARD_ANIMATION);
			rpcCards[1].setVisible(false);
			rpcCards[1].moveToPoint(canvasSettings.getFullCanvasWidth()/6*5, COMMUNITY_CARDS_DECK_Y_POS);
			return NO_DEAL_CARD_ANIMATION;
		}
		
		int[] tempCards;
		int returnValue;
		if(cardSplitted == -1){
			isSplitted = true;
			tempCards = cardsData;
			cardsData = new int[cardsData.length-1];
			for (int i = 0; i < cardsData.length; i++) {
				cardsData[i] = tempCards[i];
			}
			// The removed card animates from index 1 to the first slot of the row one split offset
			// above this one.
			rpcCards[1].moveToPoint(communityCardsXPos[0], COMMUNITY_CARD_Y_POS-COMMUNITY_CARDS_SPLIT_Y_OFFSET, 10);
			returnValue = tempCards[tempCards.length-1];
		} else {
			isSplitted = true;
			tempCards = new int[]{cardSplitted};
			cardsData = tempCards;
			rpcCards[0].setCardId(tempCards[0]);
			rpcCards[0].moveToPoint(communityCardsXPos[0], COMMUNITY_CARD_Y_POS);
			// cardsData was already replaced, so old and new counts are both 1 and no deal starts
			// here; the call mainly updates currentCardsNumber.
			setCommunityCards(tempCards);
			returnValue = -1;
		}
		return returnValue;
	}
	
	@Override
	public void onProcess(long now) {
		super.onProcess(now);
		dealCommunityCards(now);
	}

	/**
	 * A card is dealt only when a deal is pending, the previous move has finished and the delay
	 * has passed.
	 */
	private void dealCommunityCards(long now) {
		if(!needDealCommunityCards) return;
		if(!canDealNextCard) return;
		if(now< nextDealCardsTime) return;
		dealCurrentCardIndex();
	}

	public void resetCards() {
		for(int i=0; i<rpcCards.length; i++) {
			rpcCards[i].setCardId(NO_DEAL_CARD_ANIMATION);
			handValuesArray[i] = "";
		}
		cardsData = null;
		currentCardsNumber = 0;
		needDealCommunityCards = false;
		isSplitted = false;
		firstHandStand = false;
		// Nulling the slots makes initCardsPositioning rebuild unshifted, centred positions.
		communityCardsXPos = null;
		setStatusStrip(HandWinData.HAND_WIN_STATUS_NONE);
		handDesc.setVisible(false);
		initCardsPositioning(rpcCards);
	}
}
