/*
 * Drives the app's list-based main menu, which has three screens of rows: main, earn chips and
 * settings. Each screen's row labels and matching actions are built lazily into arrays indexed by
 * screen mode. One adapter always shows the array for the current mode, so switching screens means
 * changing screenMode and notifying the adapter. Row taps are routed by mode to a handler that
 * opens other activities or sends API calls. Incoming protocol and HTTP data update the stored
 * account state, and header refreshes are posted through mHandler.
 */
package com.telletia.blackjack.screens;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telletia.blackjack.R;
import com.telletia.blackjack.application.AppManager;
import com.telletia.blackjack.components.HelpWebView;
import com.telletia.blackjack.components.RPCPlayerInfoTitle;
import com.telletia.blackjack.protocol.ApplicationAPI;
import com.telletia.blackjack.protocol.EnumWrapper;
import com.telletia.blackjack.utils.DataStoredManager;
import com.telletia.infra.conn.HttpDataBundle;
import com.telletia.infra.facebook.ActivityRequestListener;
import com.telletia.infra.facebook.SessionEvents;
import com.telletia.infra.protocol.ApplicationGenAPI;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.AccountBalanceUpdateData;
import com.telletia.infra.protocol.dataobjects.AccountInfoData;
import com.telletia.infra.protocol.dataobjects.DataObject;
import com.telletia.infra.protocol.dataobjects.DownloadGameData;
import com.telletia.infra.screens.IApplicationActivity;
import com.telletia.infra.utils.DataStoredGenManager;
import com.telletia.infra.utils.MyLog;
import com.telletia.infra.utils.SoundManager;

import java.io.DataInputStream;
import java.util.ArrayList;

public class MainMenuActivity extends ApplicationListActivity {
	/**
	 * Request code for the GameActivity launch in dataObjectReceiver; onActivityResult checks for
	 * it together with RESULT_CODE to learn that the game ended with a protocol problem.
	 */
	public  final static int			REQUEST_CODE					= 1001;
	public  final static int			RESULT_CODE						= 1983;
	public  final static String			PROBLEM_MSG						= "problem msg";
	
	/**
	 * The row arrays are indexed directly by mode value, so five slots cover mode values 0 through
	 * 4.
	 */
	private final static int			NUM_OF_SCREEN_MODES				= 5;
	private final static int			SCREEN_MODE_MAIN				= 0;
	private final static int			SCREEN_MODE_EARN_CHIPS			= 2;
	private final static int			SCREEN_MODE_SETTINGS			= 3;
	
	public final static String 			HASH_KEY_CROSS_APP_PKG_NAME		= "Package Name";
	public final static String 			HASH_KEY_CROSS_APP_CLASS_NAME	= "Class Name";
	/**
	 * Values for the FLAG_TO_SCREEN extra; they equal the matching SCREEN_MODE constants, so
	 * onCreate and onNewIntent pass them straight to setScreenMode.
	 */
	public final static int				GO_TO_SCREEN_MAIN				= 0;
	public final static int				GO_TO_SCREEN_EARN				= 2;
	public final static int				GO_TO_SCREEN_SETTINGS			= 3;
	public final static String			FLAG_TO_CROSS_APP				= "External Package";
	public final static String			FLAG_TO_SCREEN					= "Screen";
	public final static String			FLAG_TO_ACCOUNT					= "Account";
	
	protected static final int			UPDATE_HEADER_VIEW				= 0;
	/**
	 * Set only during sign-out, so that finishing this activity then does not call
	 * AppManager.onDispose in onDestroy.
	 */
	private boolean						avoidDispose					= false;
	
	private enum ScreenActions { PLAY_NOW, PLAY_WITH_FRIENDS, BUY_CREDITS, EARN_CREDITS, LEADER_BOARD, HELP, SETTINGS, TOGGELED_SOUND, CHANGE_IMAGE, 
		CHANGE_NICK_NAME, CHANGE_PIN_CODE, CONTACT_US, RESET_USER_DETAILS, RANK_DAILY_DRAW, ADD_FB_IMAGE, COMPLEAT_REGISTRATION, OFFERS };
	
	MyAdapter							myAdapter;
	/**
	 * Row labels per screen mode, built by setScreenMode; null slots are modes not built yet.
	 */
	ArrayList<String>					data[];
	private Handler						mHandler;
	/**
	 * Parallel to data: for each screen mode, actions[mode].get(i) is the action behind the row
	 * labelled data[mode].get(i). Entries must always be added to both lists in the same order.
	 */
	ArrayList<ScreenActions>			actions[];
	private int							screenMode;
	RPCPlayerInfoTitle					header;
	private HelpWebView					helpWebView;
	SessionEvents.LogoutListener		mLogoutListener;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		
		// The account refresh is requested before the layout is set; the reply comes back through
		// dataObjectReceiver.
		boolean refreshAccount = intent.getBooleanExtra(FLAG_TO_ACCOUNT, false);
		if (refreshAccount) {
			MyLog.printLog(this, "onCreate " + "FLAG_TO_ACCOUNT");
			AppManager.getInstance().getApi().getAccountInfo(false);
		}
		
		setContentView(R.layout.listlayout_with_playerinfo_header);
		
		// The adapter must exist before setScreenMode, which calls myAdapter.notifyDataSetChanged
		// when the rows are not empty.
		myAdapter = new MyAdapter(this);
		
		screenMode = intent.getIntExtra(FLAG_TO_SCREEN, SCREEN_MODE_MAIN);
		
		// Must follow setContentView, because building a mode looks up LogoBackground and
		// TextBackground to switch the title area.
		setScreenMode(screenMode);
		setListAdapter(myAdapter);
		
		header = new RPCPlayerInfoTitle(this, this, new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				setScreenMode(SCREEN_MODE_SETTINGS, true);
			}
		});
		
		ImageView iv = (ImageView)findViewById(R.id.LogoBackground);
		// Screens taller than 854 pixels get the large background; for example, a height of 960
		// selects large_main_menu_bg_add.
		iv.setBackgroundResource(
				getWindowManager().getDefaultDisplay().getHeight() > 854?
						R.drawable.large_main_menu_bg_add: R.drawable.main_menu_bg_add);
		
		// Created last, so any UPDATE_HEADER_VIEW message is handled on the thread that ran
		// onCreate.
		mHandler = new MyHandler();
	}
	
	private void setScreenMode(int screenMode) {
		setScreenMode(screenMode, false);
	}
	
	@SuppressWarnings("unchecked")
	private void setScreenMode(int screenMode, boolean forceUpdate) {
		this.screenMode = screenMode;
		
		DataStoredManager db = AppManager.getInstance().getDB();
		if (data == null || data[screenMode] == null || forceUpdate) {
			if (data == null) {
				// Both arrays are allocated together, which keeps the parallel indexing that
				// onListItemClick relies on.
				data = new ArrayList[NUM_OF_SCREEN_MODES];
				actions = new ArrayList[NUM_OF_SCREEN_MODES];
			}
			
			actions[screenMode] = new ArrayList<ScreenActions>();
			data[screenMode] = new ArrayList<String>();
			
			switch (screenMode) {
			case SCREEN_MODE_MAIN:
				findViewById(R.id.LogoBackground).setVisibility(View.VISIBLE);
				findViewById(R.id.TextBackground).setVisibility(View.INVISIBLE);
				
				// Play now:
				data[screenMode].add(db.getTranslation("PLAY_NOW").toUpperCase());
				actions[screenMode].add(ScreenActions.PLAY_NOW);
				data[screenMode].add(db.getTranslation("PLAY_WITH_FRIENDS"));
				actions[screenMode].add(ScreenActions.PLAY_WITH_FRIENDS);
				data[screenMode].add(db.getTranslation("BUY_CREDITS"));
				actions[screenMode].add(ScreenActions.BUY_CREDITS);
				
				// Earn chips:
				data[screenMode].add(db.getTranslation("EARN_CREDITS"));
				actions[screenMode].add(ScreenActions.EARN_CREDITS);
				
				data[screenMode].add(db.getTranslation("LEADER_BOARD"));
				actions[screenMode].add(ScreenActions.LEADER_BOARD);
				
				data[screenMode].add(db.getTranslation("HELP"));
				actions[screenMode].add(ScreenActions.HELP);
				
				data[screenMode].add(db.getTranslation("SETTINGS"));
				actions[screenMode].add(ScreenActions.SETTINGS);
				
				break;
				
			case SCREEN_MODE_EARN_CHIPS:
				findViewById(R.id.LogoBackground).setVisibility(View.GONE);
				TextView tv = (TextView)findViewById(R.id.TextBackground);
				tv.setVisibility(View.VISIBLE);
				tv.setText(db.getTranslation("EARN_CREDITS"));
				
				// Build.VERSION.SDK is a string here, so it is parsed before the level check; the
				// mobile payment row reuses the BUY_CREDITS action, which onEarnChipsItemAction
				// opens with Method 3.
				if (Integer.parseInt(Build.VERSION.SDK) > 3 && db.getGameSettingsData().zongActive) {
					data[screenMode].add(db.getTranslation("MOBILE_PAYMENT"));
					actions[screenMode].add(ScreenActions.BUY_CREDITS);
				}
				DownloadGameData gamesData[] = db.getDownloadGames();
				if (gamesData != null) {
					// The OFFERS row appears only if at least one downloadable game has isExists
					// false. For example, with three games where only one is not installed, the
					// row is added; if all three are installed, it is not.
					boolean hasGames = false;
					for (DownloadGameData dgd: gamesData) {
						if (!dgd.isExists) {
							hasGames = true;
							break;
						}
					}
					if (hasGames) {
						data[screenMode].add(db.getTranslation("OFFERS"));
						actions[screenMode].add(ScreenActions.OFFERS);
					}
				}
				if (db.getGameSettingsData().postToMarketActive) {
					data[screenMode].add(db.getTranslation("RANK_DAILY_DRAW"));
					actions[screenMode].add(ScreenActions.RANK_DAILY_DRAW);
				}
				// The label includes the account's registration progress, which is why MyHandler
				// rebuilds this mode after account updates.
				data[screenMode].add(db.getTranslation("COMPLEAT_REGISTRATION") + " " + db.getAccountRegistrationProccess());
				actions[screenMode].add(ScreenActions.COMPLEAT_REGISTRATION);
				if (db.getLoginDetailes().getLoginMethod() != ApplicationGenAPI.LOGIN_METHOD_FACEBOOK) {
					data[screenMode].add(db.getTranslation("UPLOAD_FACEBOOK_IMAGE"));
					actions[screenMode].add(ScreenActions.ADD_FB_IMAGE);
				}
				break;
				
			case SCREEN_MODE_SETTINGS:
				findViewById(R.id.LogoBackground).setVisibility(View.GONE);
				TextView textBackground = (TextView)findViewById(R.id.TextBackground);
				textBackground.setVisibility(View.VISIBLE);
				textBackground.setText(db.getTranslation("SETTINGS"));
				
				// Built from the current sound state; onSettingsItemAction rewrites this one label
				// after each toggle instead of rebuilding the whole mode.
				data[screenMode].add(getToggeledSoundText());
				actions[screenMode].add(ScreenActions.TOGGELED_SOUND);
				
				data[screenMode].add(db.getTranslation("CHANGE_IMAGE"));
				actions[screenMode].add(ScreenActions.CHANGE_IMAGE);
				
				data[screenMode].add(db.getTranslation("CHANGE_NICKNAME"));
				actions[screenMode].add(ScreenActions.CHANGE_NICK_NAME);
				
				data[screenMode].add(db.getTranslation("CHANGE_PASSWORD"));
				actions[screenMode].add(ScreenActions.CHANGE_PIN_CODE);
				
				data[screenMode].add(db.getTranslation("RESET_USER"));
				actions[screenMode].add(ScreenActions.RESET_USER_DETAILS);
				
				break;
			}
		}
		
		// An empty list is not announced to the adapter, although getCount already reads the new,
		// empty list.
		if (!data[screenMode].isEmpty()) {
			myAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		int goToScreen = intent.getIntExtra(FLAG_TO_SCREEN, SCREEN_MODE_MAIN);
		// Always forces a rebuild, so a repeated intent for the same screen also picks up fresh
		// labels and title views.
		setScreenMode(goToScreen, true);
		
		boolean refreshAccount = intent.getBooleanExtra(FLAG_TO_ACCOUNT, false);
		if (refreshAccount) {
			MyLog.printLog(this, "onNewIntent " + "FLAG_TO_ACCOUNT");
			AppManager.getInstance().getApi().getAccountInfo(false);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every return to the foreground, so the header shows whatever account data is
		// stored at that moment.
		header.setPlayerInfo();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Disposal of the app manager happens only on a real finish, not on a configuration-driven
		// destroy, and is skipped during sign-out.
		if (isFinishing() && !avoidDispose) {
			AppManager.getInstance().onDispose();
		}
		if (mLogoutListener != null) {
			SessionEvents.removeLogoutListener(mLogoutListener);
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		// position indexes the parallel actions list, so the row order in setScreenMode decides
		// which action a tap runs.
		ScreenActions action = actions[screenMode].get(position);
		switch (screenMode) {
		case SCREEN_MODE_MAIN:
			onMainItemAction(action);
			break;
		case SCREEN_MODE_SETTINGS:
			onSettingsItemAction(action);
			break;
		case SCREEN_MODE_EARN_CHIPS:
			onEarnChipsItemAction(action);
			break;
		}
	}
	
	private void onMainItemAction(ScreenActions action) {
		Intent i;
		switch (action) {
		case PLAY_NOW:
			// The seat request's answer arrives as TABLE_INFO in dataObjectReceiver, which clears
			// the loading state and opens the game.
			setGameLoading(true);
			AppManager.getInstance().getApi().findASeat(-1);
			break;
		case PLAY_WITH_FRIENDS:
			showPopUp(null, "Coming soon", null, null, null, null, null);
			break;
		case BUY_CREDITS:
			i = new Intent(this, PaymentMethodsListActivity.class);
			i.putExtra("app_mode", 0);
			i.putExtra("Currency", 5);
			AppManager.getInstance().setActivity(this, i, this, null, false);
			break;
		case EARN_CREDITS:
			setScreenMode(SCREEN_MODE_EARN_CHIPS, true);
			break;
		case LEADER_BOARD:
			i = new Intent(this, PlayerInfoListActivity.class);
			i.putExtra("app_mode", 0);
			AppManager.getInstance().setActivity(this, i, this, null, false);
			break;
		case HELP:
			onHelpClicked();
			break;
		case SETTINGS:
			setScreenMode(SCREEN_MODE_SETTINGS, true);
			break;
		}
	}
	
	private void onSettingsItemAction(ScreenActions action) {
		Intent i;
		boolean soundSelection;
		switch (action) {
		case TOGGELED_SOUND:
			soundSelection = !SoundManager.isSoundEnabled();		
			SoundManager.setSoundEnabled(soundSelection);
			// The new sound setting is saved as a single byte, 1 for on and 0 for off, under
			// KEY_SOUND.
			byte[] soundValue = new byte[] { (byte)(soundSelection? 1: 0) };
			AppManager.getInstance().getDB().update(DataStoredGenManager.KEY_SOUND, soundValue);
			
			// The row is found by action, not by a fixed index, so it stays correct if rows are
			// reordered in setScreenMode.
			data[screenMode].set(actions[screenMode].indexOf(ScreenActions.TOGGELED_SOUND), getToggeledSoundText());
			myAdapter.notifyDataSetChanged();
			
			break;
		case CHANGE_IMAGE:
			i= new Intent(this, ImageSelectionActivity.class);
			i.putExtra("app_mode", 0);
			i.putExtra(ImageSelectionActivity.INTENT_KEY_SCREEN_MODE, ImageSelectionActivity.MODE_UPDATE);
			AppManager.getInstance().setActivity(this, i, this, null, false);
			break;
		case CHANGE_NICK_NAME:
			i = new Intent(this, ChangeNickNameActivity.class);
			i.putExtra("app_mode", 0);
			AppManager.getInstance().setActivity(this, i, this, null, false);
			break;
		case CHANGE_PIN_CODE:
			i = new Intent(this, ChangePasswordActivity.class);
			i.putExtra("app_mode", 0);
			AppManager.getInstance().setActivity(this, i, this, null, false);
			break;
		case RESET_USER_DETAILS:
			startLoading("Sign out...");
			// Posting lets the current click finish and the "Sign out..." loading view appear
			// before the reset starts.
			new Handler().post(new Runnable() {
				
				public void run() {
					avoidDispose = true;
					mLogoutListener = new MyLogoutListener();
					SessionEvents.addLogoutListener(mLogoutListener);
					// If resetLogin returns false, sign-out completes at once; otherwise the
					// registered MyLogoutListener calls onSignoutFinish when the logout finishes.
					if (!AppManager.getInstance().getApi().resetLogin(true)) {
						onSignoutFinish();
					}
				}
			});
			break;
		}
	}
	
	/**
	 * When sound is enabled the label ends with the OPTION_OFF translation, and with OPTION_ON
	 * otherwise; it is read after SoundManager changes so it follows the new state.
	 */
	private String getToggeledSoundText() {
		DataStoredManager db = AppManager.getInstance().getDB();
		return db.getTranslation("SOUND_TEXT") + " " + (SoundManager.isSoundEnabled()? db.getTranslation("OPTION_OFF"): db.getTranslation("OPTION_ON"));
	}
	
	private void onHelpClicked() {
		// The web view is looked up on each click and stays visible until something else hides it;
		// while visible, onKeyDown sends every key to it.
		helpWebView = (HelpWebView)findViewById(R.id.Help_WebView);
		String helpURL = AppManager.getInstance().getDB().getGameSettingsData().helpLink;
		helpWebView.loadUrl(helpURL);
		helpWebView.setVisibility(View.VISIBLE);
	}
	
	private void onEarnChipsItemAction(ScreenActions action) {
		Intent i;
		switch (action) {
			case COMPLEAT_REGISTRATION:
				i = new Intent(this, CompleteRegisterListActivity.class);
				i.putExtra("app_mode", 0);
				AppManager.getInstance().setActivity(this, i, this, null, false);
				break;
			case OFFERS:
				i = new Intent(this, DownloadGamesListActivity.class);
				i.putExtra("app_mode", 0);
				AppManager.getInstance().setActivity(this, i, this, null, false);
				break;
			case BUY_CREDITS:
				i = new Intent(this, PaymentMethodsListActivity.class);
				i.putExtra("app_mode", 0);
				i.putExtra("Currency", 5);
				i.putExtra("Method", 3);
				AppManager.getInstance().setActivity(this, i, this, null, false);
				break;
			case RANK_DAILY_DRAW:
				i = new Intent(this, RankDrawActivity.class);
				i.putExtra("app_mode", 0);
				AppManager.getInstance().setActivity(this, i, this, null, false);
				break;
			case ADD_FB_IMAGE:
				// The listener's actionFB runs after the Facebook connect; it sets the avatar only
				// when a token exists, then requests account info, whose reply refreshes the
				// header.
				AppManager.getInstance().getApi().fbConnect(mActivity, new ActivityRequestListener((IApplicationActivity)mActivity, false) {
					@Override
					protected void actionFB() {
						ApplicationAPI api = AppManager.getInstance().getApi();
						String token = api.getFacebookToken();
						if (token != null) {
							api.setPlayerFBAvatar(token);
							api.getAccountInfo(false);
						}
					}
				});
				break;
		}
	}
	
	@Override
	protected void setBackScreenButton() {
		Button backBtn = (Button)findViewById(R.id.BackBtnTop);
		if (backBtn != null) {
			backBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackKey();
				}
			});
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (helpWebView != null && helpWebView.getVisibility() == View.VISIBLE) {
			// While help is shown, its web view decides the key result, and the menu's own back
			// handling is skipped.
			return helpWebView.onKeyDown(keyCode, event);
		}
		
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK)
	    {
	        onBackKey();	        
	        // After onBackKey has run, false is returned and the superclass key handling is not
	        // called.
	        return false;
	    }
		else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void onBackKey() {
		switch (screenMode) {
		case SCREEN_MODE_MAIN:	
			// Back on the main screen leaves the app; on any other mode it rebuilds and returns to
			// the main screen.
			AppManager.getInstance().exitApp(mActivity, true);
			break;
		
		default:
			setScreenMode(SCREEN_MODE_MAIN, true);
			break;
		}
	}
	
	@Override
	public boolean dataObjectReceiver(DataObject obj) {
		EnumWrapperGen ew = obj.getEWrapper();
		DataStoredManager db = AppManager.getInstance().getDB();
		EnumWrapperGen.DataTypes genType;
		EnumWrapper.DataTypes gameType;
		AccountInfoData aid;
		AccountBalanceUpdateData abud;
		if (ew.getType() == EnumWrapperGen.TYPE_ENUM_INFRA) {
			genType = (EnumWrapperGen.DataTypes)ew.getEnum();
			switch (genType) {
				case ACCOUNT_INFO:
					aid = (AccountInfoData)obj;
					db.setAccountInfoData(aid, this);	
					mHandler.sendEmptyMessage(UPDATE_HEADER_VIEW);
					return true;
				case ACCOUNT_BALANCE_UPDATE:
					abud = (AccountBalanceUpdateData)obj;
					db.updateAccountBalance(abud);
					mHandler.sendEmptyMessage(UPDATE_HEADER_VIEW);
					return true;
			}
		} else if (ew.getType() == EnumWrapperGen.TYPE_ENUM_GAME) {
			gameType = (EnumWrapper.DataTypes)obj.getEWrapper().getEnum();
			switch (gameType) {
			case TABLE_INFO:
				if (requestTable) {
					setGameLoading(false);
					Intent i = new Intent(this, GameActivity.class);
					i.putExtra("app_mode", 1);
					// The game is started for a result with REQUEST_CODE, and the table data
					// object goes along with the launch.
					AppManager.getInstance().setActivity(this, i, this, obj, false, true, REQUEST_CODE);
					return true;
				} else {
					return false;
				}
			}
		}
		
		return super.dataObjectReceiver(obj);
	}
	
	private class MyLogoutListener implements SessionEvents.LogoutListener {

		@Override
		public void onLogoutBegin() {
			
		}

		@Override
		public void onLogoutFinish() {
			onSignoutFinish();
		}
	}
	
	public void onSignoutFinish() {
		Intent i = new Intent(mActivity, LoginRegisterActivity.class);
		i.putExtra("app_mode", 0);
		// The final true passed to setActivity replaces the menu with the login screen; reConnect
		// then restarts the connection for the signed-out state.
		AppManager.getInstance().setActivity(mActivity, i, null, null, true);
		AppManager.getInstance().getApi().reConnect();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Account info is refreshed each time the activity comes back from the stopped state.
		AppManager.getInstance().getApi().getAccountInfo(false);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE:
			if (resultCode == RESULT_CODE) {
				// A game that ends with RESULT_CODE must put its message in PROBLEM_MSG; it is
				// then reported as an idle-time protocol problem.
				String problemMsg = data.getStringExtra(PROBLEM_MSG);
				protocolProblem(problemMsg, PROTOCOL_PROBLEM_IDLE_TIME);
			}
			break;
			
		default:
			// For any other request code the account is refreshed, because a child screen such as
			// payment or nickname may have changed it.
			AppManager.getInstance().getApi().getAccountInfo(false);
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	private class MyHandler extends Handler {
		 @Override
         public void handleMessage(Message msg) {
             switch (msg.what) {
				 case UPDATE_HEADER_VIEW:
					header.setPlayerInfo();
					// The earn chips rows depend on account data such as registration progress and
					// login method, so that mode is rebuilt; the other modes keep their rows.
					if (screenMode == SCREEN_MODE_EARN_CHIPS) {
						setScreenMode(screenMode, true);
					}
					break;
             }
         }
	}
	
	@Override
	public void httpDataReceiver(DataInputStream dis, HttpDataBundle data) {
		// A finished profile image download only needs a header refresh; every other HTTP result
		// is left to the superclass.
		if (DataStoredGenManager.RES_PROFILE_IMAGE.equals(data.getDataId())) {
			mHandler.sendEmptyMessage(UPDATE_HEADER_VIEW);
		} else {
			super.httpDataReceiver(dis, data);
		}
	}
	
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;
		
		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			mContext = context;
	    }
		
		public int getCount() {
			// The count reads the list for the current screenMode, so changing the mode and
			// notifying is enough to switch the whole list.
			return data[screenMode].size();
	    }
		
		public Object getItem(int position) {
			return position;
	    }
		
		public long getItemId(int position) {
			return position;
	    }
		
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
	
			// Recycled rows keep their ViewHolder in the tag, so the title view is looked up only
			// once per inflated row.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_item_button, null);
	
				holder = new ViewHolder();
				holder.text = (TextView)convertView.findViewById(R.id.list_item_title);
	            
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
	
			holder.text.setText(data[screenMode].get(position));
			return convertView;
	    }
	
	    class ViewHolder {
			TextView text;
	    }
	}
}
