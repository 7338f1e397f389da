/*
 * Shows a pop-up panel with another player's details and statistics. startPlayerInfo sends the
 * request through the app API, and setPlayerInfo takes the server's data. Every view change goes
 * through mHandler as a message, which queues layout inflation, field filling and showing in that
 * order. setPlayerInfo also starts an HTTP download of the player's picture, which
 * httpDataReceiver decodes and hands back through the same handler. Hiding the panel clears every
 * field and recycles the downloaded bitmap, and each visibility change also switches the game
 * layer buttons the other way.
 */
package com.telletia.blackjack.components;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telletia.blackjack.R;
import com.telletia.blackjack.application.AppManager;
import com.telletia.blackjack.protocol.dataobjects.PlayerInfoData;
import com.telletia.blackjack.screens.GameActivity;
import com.telletia.blackjack.utils.AppUtils;
import com.telletia.blackjack.utils.DataStoredManager;
import com.telletia.infra.conn.HttpDataBundle;
import com.telletia.infra.conn.HttpDataConnector;
import com.telletia.infra.conn.IHttpDataListener;
import com.telletia.infra.ui.components.UIComponent;
import com.telletia.infra.utils.MyLog;
import com.telletia.infra.utils.ResourceManager;

import java.io.DataInputStream;

public class RPCPlayerInfo extends UIComponent implements View.OnTouchListener, IHttpDataListener {
	
	private GameActivity gameActivity;
	
	//ui
	private View playerInfo;
	private Button closeBtn;
	private TextView playerName;
	private TextView playerBalance; 
	private ImageView playerImage;
	private RPCLeaderBoardRatingView playerRankCrown;
	private TextView gamesPlayed;
	private TextView gamesWon;
	private TextView gamesBJ;
	private TextView gamesWinPercent;
	private TextView experience;
	
	//data
	private PlayerInfoData playerInfoData;
	private Bitmap bmpPlayerImage;
	/**
	 * Created in the constructor with the no-argument Handler, so it binds to the constructing
	 * thread's Looper and runs all view work there, one message at a time in the order sent.
	 */
	private Handler mHandler;
	
	/**
	 * Bundle key under which setVisible passes the requested visibility to MSG_SET_VISIBLE.
	 */
	private static final String KEY_IS_VISIBLE = "IsVisible";
	private static final int MSG_SET_INFO = 0;
	private static final int MSG_SET_IMAGE = 1;
	private static final int MSG_SET_ON_CREATE = 2;
	private static final int MSG_SET_VISIBLE = 3;

	public RPCPlayerInfo(GameActivity gameActivity) {
		super(gameActivity.getGameThread());
		
		this.gameActivity = gameActivity;
		isVisible = false;
		
		//init handler
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) 
			{
				switch (msg.what) 
				{
				
				//**** set player info		
				case MSG_SET_INFO:

					// Stored before the null check, so a null message still clears the stored data
					// but leaves the views untouched.
					playerInfoData = (PlayerInfoData)msg.obj;
					if(playerInfoData != null)
					{
						Bitmap defaultImage = null;
						try 
						{
							defaultImage = ResourceManager.instance.getSetCachedResImage(RPCPlayerInfo.this.gameActivity.getResources(),
								R.drawable.silhouette_small);
						} 
						catch (Exception e) 
						{
							MyLog.printException(this, e);
						}
						// The silhouette is shown until MSG_SET_IMAGE delivers the downloaded
						// picture; if loading it threw, null is passed and the image is blanked.
						setImage(defaultImage);
						setName(playerInfoData.name);
						setBalance(playerInfoData.balance);
						setRanking(playerInfoData.rank);
						setGamesPlayed(playerInfoData.gamesPlayed);
						setGamesWon(playerInfoData.gamesWon);
						setGamesBJ(playerInfoData.gamesBJ);
						setWinPercentage(playerInfoData.gamesWinPercent);
						setExperience(playerInfoData.experience);
						
						// Showing is queued as its own message, so the panel appears only after
						// this message has filled every field.
						setVisible(true);
					}
					break;
			
				//**** set image		
				case MSG_SET_IMAGE:
					
					// Shows the bitmap that httpDataReceiver decoded just before sending this
					// message.
					setImage(bmpPlayerImage);
					break;
				
				//**** on create
				case MSG_SET_ON_CREATE:
					
					// The stub can be inflated only once; setPlayerInfo may queue more than one
					// create message before the first runs, and this check makes the later ones do
					// nothing.
					if(playerInfo == null) onCreate();
					break;
					
				//**** set visible
				case MSG_SET_VISIBLE:
					
					Bundle data = msg.getData();
					// A message without the key is treated as a request to hide.
					executeVisible(data.getBoolean(KEY_IS_VISIBLE, false));
					break;
					
				}
			}
		};
	}
	
	//create ui
    private void onCreate() 
    {
    	//init layout
    	playerInfo = ((ViewStub) gameActivity.findViewById(R.id.PlayerInfo)).inflate();
    	

    	//set const titles strings
    	DataStoredManager db = AppManager.getInstance().getDB();
    	((TextView) playerInfo.findViewById(R.id.gamesPlayedText)).setText(db.getTranslation("HANDS_PLAYED"));
		((TextView) playerInfo.findViewById(R.id.gamesWonText)).setText(db.getTranslation("HANDS_WON"));
		((TextView) playerInfo.findViewById(R.id.gamesBJText)).setText(db.getTranslation("BLACKJACK_HANDS"));
		((TextView) playerInfo.findViewById(R.id.WinPercentageText)).setText(db.getTranslation("WIN_PERCENTAGE"));

		
		//player name 
		playerName = (TextView) playerInfo.findViewById(R.id.PlayerName);
		//player image
		playerImage = (ImageView) playerInfo.findViewById(R.id.PlayerImage);
		//player balance
		playerBalance = (TextView) playerInfo.findViewById(R.id.balanceStatsText);
		//playerrank
		playerRankCrown = (RPCLeaderBoardRatingView) playerInfo.findViewById(R.id.RankCrown);
		//player stats
		gamesPlayed = (TextView) playerInfo.findViewById(R.id.gamesPlayed);
		gamesWon = (TextView) playerInfo.findViewById(R.id.gamesWon);
		gamesBJ = (TextView) playerInfo.findViewById(R.id.gamesBJ);
		gamesWinPercent = (TextView) playerInfo.findViewById(R.id.WinPercentage);
		experience = (TextView) playerInfo.findViewById(R.id.ExperienceText);
		
    	//set listeners
		closeBtn = (Button) gameActivity.findViewById(R.id.closeDialogBtn);
		// The close button is looked up in the whole activity, not inside the inflated panel.
		closeBtn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if(playerInfo.getVisibility() == View.VISIBLE)
				{
					executeVisible(false);
				}
			}
		});
    }
    
    /**
     * Needs onCreate to have run, because every setter dereferences a view; executeVisible calls
     * it only when playerInfo is non-null. The ImageView is given null before the bitmap is
     * recycled, so it no longer points at a recycled bitmap.
     */
    private void clearPlayerInfo()
    {
    	//clear imformation and recycle
		playerInfoData = null;
		setName("");
		setBalance(0);
		setRanking(0);
		setImage(null);
		setGamesPlayed(0);
		setGamesWon(0);
		setGamesBJ(0);
		setWinPercentage(0);
		setExperience(0);
		
		if(bmpPlayerImage != null)
			bmpPlayerImage.recycle();
		bmpPlayerImage = null;
    }
    
	/**
	 * Does not change anything directly; it queues the change so it runs on the handler's thread
	 * after any messages already queued.
	 */
	@Override
	public void setVisible(boolean visible) 
	{
		
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putBoolean(KEY_IS_VISIBLE, visible);
		msg.setData(data);
		msg.what = MSG_SET_VISIBLE;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Runs the change at once, so it must be called on the UI thread. The view is hidden and the
	 * fields cleared only when the visibility really changes. The game layer buttons always get
	 * the inverse flag: showing passes false, hiding passes true.
	 */
	public void executeVisible(boolean visible) 
	{
		super.setVisible(visible);
		
		int newVisiblity = visible ?  View.VISIBLE : View.INVISIBLE;
		if(null != playerInfo && newVisiblity != playerInfo.getVisibility())
		{
			playerInfo.setVisibility(newVisiblity);
			
			if(!visible)
				clearPlayerInfo();
		}
		gameActivity.getGameThread().handleGameLayerButtonsOnClick(!visible);
	}

	
	
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		boolean touchHandled = false;

		// While hidden, touches are reported as not handled so they pass on.
		if(isVisible)
			touchHandled = playerInfo.onTouchEvent(event);
		
		return touchHandled;
	}
	
	@Override
	public void onProcess(long timeElapsed) 
	{
		super.onProcess(timeElapsed);
	
	}
	

	private void setName(String name)
	{
		playerName.setText(name);
	}
	
	private void setImage(Bitmap image)
	{
		playerImage.setImageBitmap(image);
	}
	
	private void setBalance(long balance)
	{
		playerBalance.setText(AppUtils.getNumberDividerFormat(balance));
	}
	private void setRanking(int playerRank)
	{
		playerRankCrown.setRanking(playerRank);
	}
	private void setGamesPlayed(int gamesPlayed)
	{
		this.gamesPlayed.setText(gamesPlayed + "");
	}
	private void setGamesWon(int gamesWon)
	{
		this.gamesWon.setText(gamesWon + "");
	}
	private void setGamesBJ(int gamesBJ)
	{
		this.gamesBJ.setText(gamesBJ + "");
	}
	private void setWinPercentage(int percentage)
	{
		// For example, 42 is shown as "42%".
		this.gamesWinPercent.setText(percentage + "%");
	}
	
	private void setExperience(int experience)
	{
		this.experience.setText(experience + "");
	}
	
	//**send rpc request
	public void startPlayerInfo(String playerPrivateID)
	{
		AppManager.getInstance().getApi().getPlayerInfo(playerPrivateID);
	}
	
	//**set player information received from server
	public void setPlayerInfo(PlayerInfoData pid)
	{

		// This check runs on the caller's thread. Both messages go to the same handler in order,
		// so the layout exists before MSG_SET_INFO is handled.
		if(playerInfo == null)
			mHandler.sendEmptyMessage(MSG_SET_ON_CREATE);
		Message msg = new Message();
		msg.what = MSG_SET_INFO;
		msg.obj = pid;
		mHandler.sendMessage(msg);
		
		//**send player image request
		HttpDataBundle bundle = new HttpDataBundle();
		// pid must not be null here, even though the handler itself accepts a null object.
		bundle.addURL(pid.imageUrl);
		bundle.addListener(this);
		HttpDataConnector.getInstance().send(bundle, true);
	}
	
	//getters
	public PlayerInfoData getPlayerInfoData() 
	{
		return playerInfoData;
	}

	//** image
	@Override
	public void httpDataReceiver(DataInputStream dis, HttpDataBundle bundleData) 
	{
		
		// decodeStream returns null if the data cannot be decoded, and the picture is then
		// blanked.
		bmpPlayerImage = BitmapFactory.decodeStream(dis);	
		mHandler.sendEmptyMessage(MSG_SET_IMAGE);
	}
	
	
	@Override
	public void onDispose() 
	{
		super.onDispose();
		playerInfoData = null;
		if(bmpPlayerImage != null)
			bmpPlayerImage.recycle();
		bmpPlayerImage = null;
	}
}
