/*
 * Shows a game popup with a title, a message and an image chosen by popup type, plus up to two
 * buttons described by GamePopupData. Button entry 0 drives the left button and entry 1 the right.
 * Each click asks that entry for an Action bound to this activity and the app manager; the action
 * runs if one is returned, and otherwise the dialog is dismissed. With no button data, the left
 * button becomes a translated OK that only dismisses.
 */
package com.telletia.blackjack.components;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telletia.blackjack.R;
import com.telletia.blackjack.application.AppManager;
import com.telletia.blackjack.protocol.dataobjects.GamePopupData;
import com.telletia.blackjack.utils.DataStoredManager;
import com.telletia.infra.logic.Action;

public class GamePopupDialog extends Dialog{
	
	 public GamePopupDialog (final Activity context, final GamePopupData gpd) {
		super(context, R.style.CustomDialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.game_popup_dialog);
		ImageView bg = (ImageView)findViewById(R.id.Game_popup_BG);
		ImageView achievementImage = (ImageView)findViewById(R.id.Game_popup_image);
		TextView popupText = (TextView)findViewById(R.id.Game_popup_text);
		final TextView title = (TextView)findViewById(R.id.Title);
		if(gpd.title!=null){
			title.setText(gpd.title);
		}else{
			// INVISIBLE rather than GONE keeps the title's space in the layout.
			title.setVisibility(View.INVISIBLE);
		}
		bg.setImageResource(R.drawable.game_achievement_bg);
		DataStoredManager db = AppManager.getInstance().getDB();
		Button leftButton  = (Button)findViewById(R.id.ButtonLeft);
    	Button rightButton = (Button)findViewById(R.id.ButtonRight);
		// The right button needs at least two entries; with a single entry only the left button is
		// shown.
		if(gpd.buttons != null && gpd.buttons.length >1){
			rightButton.setText(gpd.buttons[1].text);
	    	rightButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The action is fetched on each click, not when the dialog is built. When an
					// action is returned, the click itself does not dismiss the dialog.
					Action act = gpd.buttons[1].getAction(context, AppManager.getInstance());
					if(act != null)
						act.activate();
					else
						dismiss();
				}
			});
	    	rightButton.setVisibility(View.VISIBLE);
		}
		else
			rightButton.setVisibility(View.GONE);
		if(gpd.buttons != null && gpd.buttons.length > 0){
			leftButton.setText(gpd.buttons[0].text);
	    	leftButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Action act = gpd.buttons[0].getAction(context, AppManager.getInstance());
					if(act != null)
						act.activate();
					else
						dismiss();
				}
			});
		}
		else{
			// With no buttons at all, the left button shows a translated OK label and only closes
			// the dialog.
			leftButton.setText(db.getTranslation("BUTTON_OK"));
			leftButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
		}
		popupText.setText(gpd.message);
		
		Bitmap img;
		switch (gpd.type) {
		case GamePopupData.POPUP_TYPE_7_CARDS_SPLIT:img = BitmapFactory.decodeResource(context.getResources(), R.drawable.seven_cards_split_image);break;
		case GamePopupData.POPUP_TYPE_8_CARDS_STAY:img = BitmapFactory.decodeResource(context.getResources(), R.drawable.eight_cards_stay_image);break;
		case GamePopupData.POPUP_TYPE_9_CARDS_HAND:img = BitmapFactory.decodeResource(context.getResources(), R.drawable.nine_cards_hand_image);break;
			// Any other type sets a null bitmap, which leaves the image view empty.
			default:img = null;break;
		}
		achievementImage.setImageBitmap(img);
	}
}
