/*
 * Lets the player sign in either through Facebook or by opening the regular login screen. The
 * Facebook button starts a connect whose listener sends a Facebook login once a token exists. The
 * server then answers with account info, which dataObjectReceiver stores before leaving for the
 * main menu. Both the top back button and the hardware back key return to LoginRegisterActivity.
 */
package com.telletia.blackjack.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.telletia.blackjack.R;
import com.telletia.blackjack.application.AppManager;
import com.telletia.blackjack.protocol.ApplicationAPI;
import com.telletia.blackjack.utils.DataStoredManager;
import com.telletia.infra.facebook.ActivityRequestListener;
import com.telletia.infra.protocol.ApplicationGenAPI;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.IProtocolListener;
import com.telletia.infra.protocol.dataobjects.AccountInfoData;
import com.telletia.infra.protocol.dataobjects.DataObject;
import com.telletia.infra.screens.IApplicationActivity;

import java.util.Timer;
import java.util.TimerTask;

public class LoginOptionsActivity extends ApplicationActivity {
	ImageButton facebookBtn;
	Button regularBtn;
	
	@Override
   public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_reg_options_layout);
		DataStoredManager db=AppManager.getInstance().getDB();
		
		 TextView textView = (TextView) findViewById(R.id.OrText);
	 	 textView.setText(db.getTranslation("OR_TEXT"));
	 	 
	 	 textView = (TextView) findViewById(R.id.RegularDesc);
	 	 textView.setText(db.getTranslation("ACCOUNT_LOGIN"));
	 	 
	 	 ImageView iv= (ImageView) findViewById(R.id.LogoBackground);
		 // Screens taller than 854 pixels get the large background drawable, and all others get
		 // the regular one.
		 iv.setBackgroundResource(getWindowManager().getDefaultDisplay().getHeight() > 854 ? R.drawable.large_main_menu_bg_add : R.drawable.main_menu_bg_add); 
	 	 
		 facebookBtn=(ImageButton) findViewById(R.id.BtnFacebook);

		 facebookBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// The listener's actionFB is what sends the actual login once the connect
					// finishes.
					AppManager.getInstance().getApi().fbConnect(mActivity, new LoginRequestListener((IApplicationActivity) mActivity));
					
				}
			});
		 
		 regularBtn=(Button) findViewById(R.id.BtnRegular);
		 regularBtn.setText(db.getTranslation("LOGIN"));
		 regularBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent login = new Intent(mActivity, LoginActivity.class);
					login.putExtra("app_mode",0);
					AppManager.getInstance().setActivity(mActivity, login, null, null, true);
						}
				});		 
	}

	
	public class  LoginRequestListener extends ActivityRequestListener{

		public LoginRequestListener(IApplicationActivity activity) {
			super(activity,false);
		}
		@Override
		protected void actionFB() {
			ApplicationAPI api=AppManager.getInstance().getApi();
			String token =api.getFacebookToken();
			// Without a token no login request is sent, so the screen simply stays open.
			if (token!=null ) {
				api.loginFB(token, api.getFbUid(), null, 3, false);
			}
		}
	}
	
	@Override
	public boolean dataObjectReceiver(DataObject data) {
		DataStoredManager db=AppManager.getInstance().getDB();
		ApplicationAPI api=AppManager.getInstance().getApi();
		EnumWrapperGen ew=data.getEWrapper();
		boolean isAccountImage;
		if(ew.getType() == EnumWrapperGen.TYPE_ENUM_INFRA){
			switch ((EnumWrapperGen.DataTypes) ew.getEnum()) {
			case ACCOUNT_INFO:
					AccountInfoData aid=(AccountInfoData)data;
					// The returned flag picks the exit path: true goes straight to the main menu,
					// false waits first.
					isAccountImage=db.setAccountInfoData(aid);
					// Saves Facebook as the login method with the Facebook uid and the server's
					// account id, and no user name or password.
					db.saveLoginDetails(null, null, ApplicationGenAPI.LOGIN_METHOD_FACEBOOK,api.getFbUid(),aid.accountId);
					// Unsubscribing here stops this screen from handling later protocol data while
					// it is being replaced.
					api.unSubscribeListener(this);
					if(isAccountImage) AppManager.moveToMainMenu(LoginOptionsActivity.this, this, false);
				    else {
				    	startLoading(null);
				    	// A 3000 ms timer keeps the loading indicator up, then hides it and moves
				    	// to the main menu from the timer's thread.
				    	httpTimer = new Timer();
				    	httpTimer.schedule(new TimerTask() {
				    		public void run() {
				    			stopLoading();
				    			AppManager.moveToMainMenu(mActivity, (IProtocolListener) mActivity, false);
				    		}
				    	}, 3000L);
				    }
				// Returning true marks the account info as consumed, while every other data type
				// falls through to the superclass.
				return true;
		
			default:
				break;
			}
		}
		
		return super.dataObjectReceiver(data);
	}
		
	@Override
	protected void setBackScreenButton() {
		Button backBtn = (Button) findViewById(R.id.BackBtnTop);
		if (backBtn != null)
			backBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					movePreviousScreen();
				}
			});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false after navigating, so the key is not reported as handled.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			movePreviousScreen();
			return false;
		} else
			return super.onKeyDown(keyCode, event);
	}

	/**
	 * Both back paths rebuild the register/login list screen with app_mode 0, passing this screen
	 * as the listener argument.
	 */
	private void movePreviousScreen() {
		Intent intent = new Intent(this, LoginRegisterActivity.class);
		intent.putExtra("app_mode", 0);
		AppManager.getInstance().setActivity(this, intent, this, null, true);
	}

}
