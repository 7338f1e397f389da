/*
 * Shows the registration choice screen, which offers Facebook sign-up or the regular registration
 * form. The Facebook button starts a Facebook connect whose RegisterRequestListener sends the
 * token to the server. The server's ACCOUNT_INFO reply comes back through dataObjectReceiver,
 * which stores the account and Facebook login details and then opens the main menu. Both the
 * hardware back key and the top back button return to LoginRegisterActivity.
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

public class RegistrationOptionsActivity extends ApplicationActivity 
{
	Button regularBtn;
	private ImageButton facebookBtn;
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_reg_options_layout);
     
    	DataStoredManager db = AppManager.getInstance().getDB();
        ((TextView)findViewById(R.id.OrText)).setText(db.getTranslation("OR_TEXT"));
        ((TextView)findViewById(R.id.RegularDesc)).setText(db.getTranslation("REGULAR_REGISTER"));
        
        ImageView iv = (ImageView) findViewById(R.id.LogoBackground);
        // Picks the background by display height in pixels: a 1280-pixel-high display gets the
        // large background, while exactly 854 still gets the regular one.
        boolean isLargeScreen = getWindowManager().getDefaultDisplay().getHeight() > 854;
        iv.setBackgroundResource((isLargeScreen) ? R.drawable.large_main_menu_bg_add : R.drawable.main_menu_bg_add);
		
        facebookBtn = (ImageButton)findViewById(R.id.BtnFacebook);
		facebookBtn.setOnClickListener(new View.OnClickListener() {
  		
  			public void onClick(View v) {
  				// Connection progress comes back to RegisterRequestListener, whose actionFB
  				// performs the server registration once a token exists.
  				AppManager.getInstance().getApi().fbConnect(mActivity , new RegisterRequestListener((IApplicationActivity) mActivity));
  			}
		});
		
		regularBtn = (Button)findViewById(R.id.BtnRegular);
		regularBtn.setText(db.getTranslation("REGISTER"));
  		regularBtn.setOnClickListener(new View.OnClickListener() {
  		
  			public void onClick(View v) {
  				Intent reg = new Intent(mActivity, RegistrationActivity.class);
  				// The same app_mode value of 0 is also passed by movePreviousScreen.
  				reg.putExtra("app_mode", 0);
                   AppManager.getInstance().setActivity(mActivity, reg, null, null, true);
  			}
  		});
    }

    @Override
    public boolean dataObjectReceiver(DataObject dataObj)
    {
    	DataStoredManager db = AppManager.getInstance().getDB();
    	ApplicationAPI api = AppManager.getInstance().getApi();
    	EnumWrapperGen ew = dataObj.getEWrapper();
        if (ew.getType() == EnumWrapperGen.TYPE_ENUM_INFRA)
        {
        	EnumWrapperGen.DataTypes genType = (EnumWrapperGen.DataTypes) ew.getEnum();
        	switch (genType) 
    		{
	    		// Only this infra type is handled here; every other object, and every non-infra
	    		// wrapper, goes to the superclass at the end.
	    		case ACCOUNT_INFO:		
	    		{
	    			AccountInfoData aid = (AccountInfoData) dataObj;
	    			// The boolean returned here decides below whether to open the main menu at
	    			// once or after a delay.
	    			boolean isAccountImage = db.setAccountInfoData(aid);
	    			// Stores a Facebook login with no username or password, keyed by the Facebook
	    			// uid and the account id just received.
	    			db.saveLoginDetails(null, null, ApplicationGenAPI.LOGIN_METHOD_FACEBOOK, api.getFbUid(), aid.accountId);
	    			// Unsubscribes before navigating, so this screen stops receiving protocol
	    			// objects once the account is known.
	    			api.unSubscribeListener(this);
	    			
	    			if (isAccountImage)
	    			    AppManager.moveToMainMenu(this, this, false);
	  
	    			else
	    			{
	    			    // Shows a loading indicator for 3000 ms, then the timer task hides it and
	    			    // opens the main menu.
	    			    startLoading(null);
	    			    httpTimer = new Timer();
		                httpTimer.schedule(new TimerTask() {
		    
		                    public void run() {
		                        stopLoading();
	    	                    AppManager.moveToMainMenu(mActivity , (IProtocolListener) mActivity, false);
		                    }
		                }, 3000);
	    			}
	    			
	    			// Returning true marks the object as consumed, so the superclass never sees
	    			// ACCOUNT_INFO.
	    			return true;
	    		}
    		}
        }
        return super.dataObjectReceiver(dataObj);
    }
    
    public class RegisterRequestListener extends ActivityRequestListener 
    {
    	public RegisterRequestListener(IApplicationActivity activity) 
    	{
    	    super(activity, false);
    	}
    	
    	@Override
        protected void actionFB()
        {
        	final ApplicationAPI api = AppManager.getInstance().getApi();
        	String token = api.getFacebookToken();
        	// Without a token no registration request is sent and nothing else happens.
        	if (token != null)
        		api.registerFB(token);
        }
    }
    
    @Override
    protected void setBackScreenButton()
    {
        Button backBtn = (Button) findViewById(R.id.BackBtnTop);
        if (backBtn != null)
        {
    		backBtn.setOnClickListener(new View.OnClickListener() {
    		
    			public void onClick(View v) {
    			    movePreviousScreen();
    			}
    		});
        }
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// The key code is read from the event rather than the parameter; back is consumed by
		// navigating, and every other key is left to the superclass.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		    movePreviousScreen();
		else
		    return super.onKeyDown(keyCode, event);
		
		return false;
	}

    private void movePreviousScreen()
    {
        Intent i = new Intent(this, LoginRegisterActivity.class);
        i.putExtra("app_mode", 0);
        AppManager.getInstance().setActivity(this, i, this, null, true);
    }
}
