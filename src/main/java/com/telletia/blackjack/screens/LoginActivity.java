/*
 * Shows a login screen that collects an email and password and sends either a regular login or a
 * request that links the account to a stored Facebook session, depending on an intent extra. In
 * regular mode it asks the device for Google accounts, and any valid emails that come back in
 * onActivityResult fill a dropdown ending with an "Other..." entry that switches to the free-text
 * field. The login button runs validateFields, which fills loginName and pass, and then
 * sendMessages calls the API. The server reply reaches dataObjectReceiver. On ACCOUNT_INFO it
 * saves the login details and moves to the main menu, either at once or after a three-second
 * loading delay. The back key and the top back button both return to a previous screen, chosen by
 * the Facebook setting.
 */
package com.telletia.blackjack.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.telletia.blackjack.R;
import com.telletia.blackjack.application.AppManager;
import com.telletia.blackjack.protocol.ApplicationAPI;
import com.telletia.blackjack.protocol.dataobjects.GameSettingsData;
import com.telletia.blackjack.utils.AppUtils;
import com.telletia.blackjack.utils.DataStoredManager;
import com.telletia.infra.facebook.SessionStore;
import com.telletia.infra.logic.Action;
import com.telletia.infra.protocol.ApplicationGenAPI;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.IProtocolListener;
import com.telletia.infra.protocol.dataobjects.AccountInfoData;
import com.telletia.infra.protocol.dataobjects.DataObject;
import com.telletia.infra.utils.MyLog;
import com.facebook.android.Facebook;
import com.google.android.googlelogin.GoogleLoginServiceHelper;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity extends ApplicationActivity {
	
	EditText emailET;
	Spinner emailSpinner;
	ArrayAdapter<String> emailAdapter;
	private EditText passwordET;
	
	/**
	 * The intent extra key and its two modes; onCreate falls back to LOGIN_MODE_REGULAR when the
	 * extra is absent.
	 */
	public static final String KEY_LOGIN_MODE = "LoginMode";
	public static final int LOGIN_MODE_REGULAR = 0;
	public static final int LOGIN_MODE_ASSOCIATE = 1;
	
	/**
	 * Set once in onCreate. It picks the header text, spinner setup versus Facebook session
	 * restore, the API call in sendMessages, and what dataObjectReceiver saves.
	 */
	private int loginMode;
	
	/**
	 * Filled by validateFields and read later by sendMessages and by dataObjectReceiver, so the
	 * saved details are those of the last validated attempt.
	 */
	private String loginName;
	private String pass;
	Facebook mFacebook;
	private Timer httpTimer;
	/**
	 * Request code passed to getAccount and matched in onActivityResult.
	 */
	private static final int GET_ACCOUNT_RESULT = 1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		
		
		loginMode = getIntent().getIntExtra(KEY_LOGIN_MODE, LOGIN_MODE_REGULAR);
		
		DataStoredManager db = AppManager.getInstance().getDB();
		
		
		TextView tv = (TextView) findViewById(R.id.TextBackground);
		tv.setText(db.getTranslation("LOGIN"));
			
		String textTranslate = null;
		switch (loginMode)
		{
			case LOGIN_MODE_REGULAR:
				textTranslate = db.getTranslation("LOGIN_HEADER");
				break;
			case LOGIN_MODE_ASSOCIATE:
				textTranslate = db.getTranslation("ASSOCIATE_LOGIN_HEADER");
				break;
		}
		tv = (TextView) findViewById(R.id.LoginText);
		tv.setText(textTranslate);
		
		textTranslate = db.getTranslation("EMAIL");
		tv = (TextView) findViewById(R.id.EmailText);
		tv.setText(textTranslate);
		
		emailET= (EditText) findViewById(R.id.EmailEditText);
		emailET.setImeOptions(EditorInfo.IME_ACTION_DONE);
		
		emailSpinner =(Spinner) findViewById(R.id.EmailDropDown);
		
		
		textTranslate = db.getTranslation("ENETR_PASSWORD");
		tv = (TextView) findViewById(R.id.PasswordText);
		tv.setText(textTranslate);
		
		passwordET=(EditText) findViewById(R.id.PasswordEditText);
		passwordET.setImeOptions(EditorInfo.IME_ACTION_DONE);
		
		textTranslate = db.getTranslation("BUTTON_FORGOT_PASSWORD");
		Button forgotButton = (Button)findViewById(R.id.ForgotPasswordText);
		forgotButton.setText(textTranslate);
		
		forgotButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mActivity, ForgotPasswordActivity.class);
				i.putExtra("app_mode",0);
				AppManager.getInstance().setActivity(mActivity, i, (IProtocolListener)mActivity, null, false);
				
			}
		});
		
		textTranslate = db.getTranslation("BUTTON_LOGIN");
		Button loginButton = (Button)findViewById(R.id.BtnLogin);
		loginButton.setText(textTranslate);
	
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessages();
			}
		});
		
		switch (loginMode)
		{
			case LOGIN_MODE_REGULAR:
				// The adapter starts empty and is filled only when device accounts arrive in
				// onActivityResult.
				emailAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
				emailSpinner.setAdapter(emailAdapter);
				emailAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				
				emailSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

					@Override
					public void onItemSelected(AdapterView<?> parentView,View selectedItemView, int position, long id) {
						
						TextView tv = (TextView) selectedItemView;
						MyLog.printLog(this,"position = " + position + "  selectedItemView=" + tv.getText());
						
						// the last entry is "Other...": switch to free text input
						if(position == emailSpinner.getCount()-1)
						{	
							MyLog.printLog(this,"position = " + position + "  OTHER");
							
							// Hiding the spinner and showing the text field makes validateFields
							// read the email from the text field. For example, with two accounts
							// the count is 3, so position 2 is "Other...".
							emailSpinner.setVisibility(View.GONE);
							emailET.setVisibility(View.VISIBLE);
							emailET.requestFocus();

						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
						
					}});
				try {
					// The account list comes back through onActivityResult with
					// GET_ACCOUNT_RESULT. A thrown exception is only logged, so the spinner stays
					// empty.
					GoogleLoginServiceHelper.getAccount(this, GET_ACCOUNT_RESULT, true);
				} catch (Exception e) {
					MyLog.printException(this, e);
				}
			break;
		case LOGIN_MODE_ASSOCIATE:
			mFacebook = new Facebook(getResources().getString(R.attr.FB_APP_ID));
			// Reloads any saved Facebook session into mFacebook; sendMessages later checks
			// isSessionValid before using its access token.
			SessionStore.restore(mFacebook, this);//check if saved before
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
	
		case GET_ACCOUNT_RESULT:
			System.out.println(resultCode);
			// With no result data, the visibility of the spinner and the text field is left as it
			// was.
			if(data == null || data.getExtras() == null)
				break;
			String[] accounts =  data.getExtras().getStringArray("accounts");
			
			if(accounts != null && accounts.length>0)
			{
				
				ArrayList<String> accountsList = new ArrayList<String>();

				for (String email : accounts) {
					// Only strings that pass the email format check are offered, so a device with
					// no valid emails gets the text field.
					if(AppUtils.checkEmailFormat(email))
					{
						MyLog.printLog(this,email);
						accountsList.add(email);	
					}
				}
				
				if(!accountsList.isEmpty())
				{
					for (int i = 0; i <accountsList.size(); i++) {
						emailAdapter.add(accountsList.get(i));
					}
					// "Other..." is added last so that the spinner listener can recognise it as
					// position getCount()-1.
					emailAdapter.add("Other...");
					emailAdapter.notifyDataSetChanged();
					emailET.setVisibility(View.GONE);
					emailSpinner.setVisibility(View.VISIBLE);
				}
				else
				{
					emailSpinner.setVisibility(View.GONE);
					emailET.setVisibility(View.VISIBLE);
				}
				
			}
		}
	}
	
	
	@Override
	protected void setBackScreenButton()
	{
		Button backBtn = (Button) findViewById(R.id.BackBtnTop);
		// The click handler is attached only when the layout contains this button.
		if (backBtn != null)
			backBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					movePreviousScreen();
				}
			});
	}
	
	private void sendMessages() {
   		if(validateFields())
   		{
   			AppManager app = AppManager.getInstance();
   			switch (loginMode)
   			{
   			case LOGIN_MODE_REGULAR:
   				// The reply is not returned here; it arrives later through dataObjectReceiver.
   				app.getApi().login(loginName, pass,3,false);	
   				break;
   			case LOGIN_MODE_ASSOCIATE:
   				// Without a valid Facebook session, a popup asks the user to log in to Facebook
   				// again, and its action returns to the previous screen.
   				if(mFacebook.isSessionValid())
   					app.getApi().loginAssociate(mFacebook.getAccessToken(), loginName, pass, 3, false);
   				else
   					showPopUp(null,AppManager.getInstance().getDB().getTranslation("DO_RELOGIN_TO_FACEBOOK"),null,AppManager.getInstance().getDB().getTranslation("BACK_FROM_LOGIN"),
   							new Action(false){

								@Override
								protected boolean runAction() {
									movePreviousScreen();
									return false;
								}
   					}, null, null);
   					
   				break;
   		   
   			}

   		}
    }
	
	private void movePreviousScreen()
	{
		GameSettingsData gsd = AppManager.getInstance().getDB().getGameSettingsData();
		// Goes to the login options screen when Facebook is enabled in game settings, otherwise to
		// the login/register screen.
		if(gsd.facebookActive)
		{
			Intent i = new Intent(this, LoginOptionsActivity.class);
			i.putExtra("app_mode",0);
			AppManager.getInstance().setActivity(this,i,this,null, true);
		}
		else
		{
			Intent i = new Intent(LoginActivity.this, LoginRegisterActivity.class);
			i.putExtra("app_mode",0);
			AppManager.getInstance().setActivity(this,i,this,null, true);	
		}
	}
	
	 @Override
	  public boolean dataObjectReceiver(DataObject dataObject) {
		  
		  DataStoredManager db = AppManager.getInstance().getDB();
		  ApplicationAPI api = AppManager.getInstance().getApi();
		  // check type
		  EnumWrapperGen ew = dataObject.getEWrapper();
		  // Only the infra-level ACCOUNT_INFO message is handled here. Every other message falls
		  // through to the parent receiver.
		  if (ew.getType() == EnumWrapperGen.TYPE_ENUM_INFRA) {
			  EnumWrapperGen.DataTypes genType = (EnumWrapperGen.DataTypes) ew.getEnum();
			  switch (genType) {
			  	case ACCOUNT_INFO:
			  		AccountInfoData aid = (AccountInfoData) dataObject;
			  		// Regular mode stores the email and password. Facebook mode stores only the
			  		// Facebook uid and the account id.
			  		if(loginMode== LOGIN_MODE_REGULAR)
			  			db.saveLoginDetails(loginName, pass, ApplicationGenAPI.LOGIN_METHOD_REGULAR, null, null);
			  		else
			  			db.saveLoginDetails(null, null, ApplicationGenAPI.LOGIN_METHOD_FACEBOOK, api.getFbUid(), aid.accountId);
			  		
			  		// The returned flag picks between moving to the main menu at once and moving
			  		// after a three-second loading delay.
			  		boolean isAccountImage = db.setAccountInfoData(aid);
			  		api.unSubscribeListener(this);
			  		
			  		if(isAccountImage)
			  		{
			  			AppManager.moveToMainMenu(this, this, false);
			  		}
			  		else
			  		{
			  			api.unSubscribeListener(this);
			  			startLoading(null);
				  		// One-shot timer: after 3000 ms it stops the loading indicator, moves to
				  		// the main menu and cancels itself.
				  		httpTimer = new Timer();
				  		httpTimer.schedule(new TimerTask()
				  		{

				  			@Override
				  			public void run() {
				  				stopLoading();
				  				AppManager.moveToMainMenu(mActivity, (IProtocolListener)mActivity, false);
				  				httpTimer.cancel();
				  			}
				  		}, 3000L);

			  		}
			  		
				 	// Returning true marks the message as handled, so the parent receiver is not
				 	// called.
				 	return true;

			  	default:
				  	break;
			  }		
		  }
		  // No Arrive in Switch try super
		  return super.dataObjectReceiver(dataObject);
	  }

	 private boolean validateFields()
	 {
		 StringBuffer error = new StringBuffer();
		 MyLog.printLog(this,"validateFields() starting validtion");
		 DataStoredManager db = AppManager.getInstance().getDB();
		 // Reset so that a name from an earlier attempt cannot carry over when neither input
		 // yields one.
		 loginName = null; 
		 //EMAIL
		 boolean isValidEmail = AppUtils.checkEmailFormat(emailET.getText().toString());
		 // The text field wins only when it is visible and holds a valid email. Otherwise a
		 // visible spinner supplies its selected entry. For example, a visible text field
		 // containing "abc" with the spinner hidden leaves loginName null, so
		 // ERROR_EMAIL_INCORRECT is added.
		 if(emailET.getVisibility()==View.VISIBLE && isValidEmail)
		 {
			 loginName = emailET.getText().toString();
		 }
		 else if(emailSpinner.getVisibility()==View.VISIBLE)
		 {
			 loginName = ((TextView) emailSpinner.getSelectedView()).getText().toString();
		 }
		 
		 if(loginName==null || loginName.length()==0)
		 {
			 if(!isValidEmail)
				{
					error.append(db.getTranslation("ERROR_EMAIL_INCORRECT")+ "\n");
				}
			 else
			 	{
					error.append(db.getTranslation("ERROR_EMAIL_EMPTY") + "\n");
			 	}
			 MyLog.printLog("validation",new String[]{"Screen name : "+(loginName!=null?loginName.length():null)});
		 }

		 //PASSWORD
		 pass = passwordET.getText().toString();
		 // Passwords shorter than five characters are rejected; for example, "abcd" has length 4
		 // and fails.
		 if(pass.length()<5)
		 {
			 error.append(db.getTranslation("ERROR_PASSWORD_INVALID")+ "\n");
			 MyLog.printLog("validation",new String[]{"Password : "+pass.length()});
		 }
		 
		 //SHOW error
		 boolean isValid = true;
		 if(error.length()>0)
		 {
			 isValid = false;
			 // Each message ends with a newline, and the last one is removed. For example,
			 // "A\nB\n" is shown as "A\nB", without a trailing blank line.
			 Toast.makeText(this,error.deleteCharAt(error.length()-1).toString(), Toast.LENGTH_LONG).show();
		 }
		 return isValid;
	 }

	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {

		 boolean toReturn = true;

		 // Back is consumed here and navigates to the previous screen. All other keys go to the
		 // parent handler.
		 if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

			 toReturn = false;
			 movePreviousScreen();
		 }
		 else
			 return super.onKeyDown(keyCode, event);

		 return toReturn;
	 }
	 
}
