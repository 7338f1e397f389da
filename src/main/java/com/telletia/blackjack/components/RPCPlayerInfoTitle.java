/*
 * Builds the top title bar for the local account and fills it from the stored account data. The
 * constructor inflates the bar's stub, finds its views and places the rating bar. It also either
 * attaches the settings action to the settings button or gives the button a disabled background.
 * setPlayerInfo can run again at any time after construction to refresh the name, balance,
 * optional leaderboard position, picture and rating bar.
 */
package com.telletia.blackjack.components;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telletia.blackjack.R;
import com.telletia.blackjack.application.AppManager;
import com.telletia.blackjack.utils.AppUtils;
import com.telletia.blackjack.utils.DataStoredManager;
import com.telletia.infra.protocol.IProtocolListener;
import com.telletia.infra.utils.ResourceManager;

public class RPCPlayerInfoTitle {

	
	Activity mActivity;
	ViewStub inflatedTitleBar;
	ImageView playerImage;
	TextView playerName;
	TextView playerGoldBalance;
	RPCRatingBarView ratingBarView;
	TextView playerPositionText;
	TextView playerPosition;
	
	IProtocolListener mUnSubscribeListener;
	
	public RPCPlayerInfoTitle(Activity activity, IProtocolListener unSubscribeListener, View.OnClickListener settingsAction) {
		
		mActivity = activity;
		mUnSubscribeListener = unSubscribeListener;

		if(inflatedTitleBar == null)
		{
			inflatedTitleBar = (ViewStub) activity.findViewById(R.id.UpperBar);
			inflatedTitleBar.inflate();
		}
		
		View mainView = activity.findViewById(R.id.PlayerTitleInfo);
		
		playerImage = (ImageView) mainView.findViewById(R.id.PlayerImage);
		playerName = (TextView) mainView.findViewById(R.id.PlayerName);
		playerGoldBalance = (TextView) mainView.findViewById(R.id.GoldBalance);
		ratingBarView = (RPCRatingBarView) mainView.findViewById(R.id.RPCPlayerRank);
		RelativeLayout.LayoutParams relativeParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The left offset comes from an integer resource chosen by display height in pixels: a
		// 1280 high screen uses the large offset, and an 854 high one uses the normal offset.
		relativeParam.leftMargin = activity.getResources().getInteger(activity.getWindowManager().getDefaultDisplay().getHeight() > 854 ? R.attr.LARGE_RATING_UPPER_BAR_X_OFFSET : R.attr.RATING_UPPER_BAR_X_OFFSET);
		relativeParam.topMargin = 2;
		// The rating bar's top is aligned with the player image, plus a 2 pixel margin.
		relativeParam.addRule(RelativeLayout.ALIGN_TOP,R.id.PlayerImage);
		ratingBarView.setLayoutParams( relativeParam);
		playerPositionText = (TextView) mainView.findViewById(R.id.PlayerPositionText);
		playerPosition = (TextView) mainView.findViewById(R.id.PlayerPositionValue);
		
		Button setting = (Button) activity.findViewById(R.id.SettingsBtnTop);
		if(setting != null)
		{
			if(settingsAction != null)
			{
				setting.setOnClickListener(settingsAction);
			}
			else
			{
				// With no action, the button gets no listener and only shows the disabled
				// background.
				setting.setBackgroundResource(R.drawable.btn_settings_disable);
			}
		}
	}
	
	public void setPlayerInfo()
	{
		// -1 means there is no position, so the position label and value are hidden.
		setPlayerInfo(-1);
	}
	
	public void setPlayerInfo(int position)
	{
		setPlayerImage();
		DataStoredManager db = AppManager.getInstance().getDB();

		playerName.setText(db.getAccountNickName());
		playerGoldBalance.setText(AppUtils.getNumberDividerFormat(db.getAccountBalance()));
		
		// Any position of 0 or more is shown, together with its translated "POSITION" label.
		if(position > -1)
		{
			playerPositionText.setText(db.getTranslation("POSITION"));
			playerPosition.setText(position + "");
			playerPositionText.setVisibility(View.VISIBLE);
			playerPosition.setVisibility(View.VISIBLE);
		}
		else
		{
			playerPositionText.setVisibility(View.GONE);
			playerPosition.setVisibility(View.GONE);
		}
		int experience = db.getAccountExperience();
		int ranking = db.getAccountRating();
		long lowerBound = db.getAccountLowerBound();
		long upperBound = db.getAccountUpperBound();
		// The rating bar works out its fill from experience and the two bounds, so all four values
		// come from the same stored account.
		ratingBarView.setRanking(ranking, experience, lowerBound, upperBound);

	}
	
	private void setPlayerImage()
	{
		DataStoredManager db = AppManager.getInstance().getDB();
		ResourceManager resourceManager = ResourceManager.instance;
		
		
		// When isAccountImage(null) is true, the cached "Profile Image" is shown. Otherwise the
		// silhouette is used, and a failed load is silently ignored, so the image is cleared to
		// null.
		if(db.isAccountImage(null))
		{
			setPlayerImage(resourceManager.getSetCachedImage("Profile Image", null));
		}
		else
		{
			Bitmap playerImage = null;
			try 
			{
				playerImage = resourceManager.getSetCachedResImage(mActivity.getResources(),R.drawable.silhouette_small);
			}
			catch (Exception e) 
			{
				
			}
			setPlayerImage(playerImage);
		}
	}
	
	private void setPlayerImage(Bitmap image)
	{
		playerImage.setImageBitmap(image);
	}
	
	
}
