/*
 * Collects a new account's email, gender, screen name and password, checks them locally and sends
 * a register request through the app API. onCreate fills every label from the stored translations
 * and wires up the email spinner, the register button and a Handler. It then asks the Google login
 * helper for device accounts, and onActivityResult fills the spinner with the valid addresses plus
 * an "Other..." entry. validateFields stores the checked values in fields that the register call
 * reads, and that the ACCOUNT_INFO reply in dataObjectReceiver later saves as login details. A
 * registration server error shows a popup and posts the invalid field codes to the Handler, which
 * moves focus to the matching input.
 */
package com.telletia.blackjack.screens;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.telletia.blackjack.R;
import com.telletia.blackjack.application.AppManager;
import com.telletia.blackjack.protocol.dataobjects.GameSettingsData;
import com.telletia.blackjack.utils.AppUtils;
import com.telletia.blackjack.utils.DataStoredManager;
import com.telletia.infra.protocol.ApplicationGenAPI;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.AccountInfoData;
import com.telletia.infra.protocol.dataobjects.ButtonGenData;
import com.telletia.infra.protocol.dataobjects.DataObject;
import com.telletia.infra.protocol.dataobjects.ServerErrorGenData;
import com.telletia.infra.utils.MyLog;
import com.google.android.googlelogin.GoogleLoginServiceHelper;

import java.util.ArrayList;

public class RegistrationActivity extends ApplicationActivity{
	
	EditText emailET,screenNameET,passwordET,repasswordET;
	/**
	 * validateFields fills these and other code reads them afterwards: the register call sends
	 * them, and the ACCOUNT_INFO reply saves email and pass, so they always hold the last input
	 * that was checked.
	 */
	String email,gender,pass,scName;
	String textTranslate;
	RadioGroup genderRadio;
	ArrayAdapter<String> emailAdapter;
    Spinner emailSpinner;
    Handler mHandler;
    /**
     * Request code passed to getAccount and matched again in onActivityResult to recognise the
     * account picker's reply.
     */
    private static final int GET_ACCOUNT_RESULT = 1;
	
    /**
     * Bundle key under which dataObjectReceiver hands the server's invalid field codes to
     * mHandler.
     */
    public static final String HASH_KEY_INVALID_FIELDS = "InvalidFields";
	
    /**
     * The msg.what value that mHandler matches to run the focus logic for invalid fields.
     */
    protected static final int MSG_INVALID_FIELDS = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration_layout);
		
		DataStoredManager db = AppManager.getInstance().getDB();
		
		textTranslate = db.getTranslation("REGISTRATION_TITLE");
		((TextView)findViewById(R.id.TextBackground)).setText(textTranslate);
		
		
		
		
		//Email
		textTranslate = db.getTranslation("EMAIL");
		((TextView)findViewById(R.id.EmailText)).setText(textTranslate);
		// emailET is the free-text email input; onActivityResult swaps it with the spinner when
		// device accounts with a valid format are found.
		emailET = (EditText)findViewById(R.id.EmailEditText);
		emailET.setImeOptions(EditorInfo.IME_ACTION_DONE);
	    emailSpinner = (Spinner) findViewById(R.id.EmailDropDown);
	    // The adapter starts empty, and entries are added only in onActivityResult.
	    emailAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item);

	    emailSpinner.setAdapter(emailAdapter);

	    emailAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    emailSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				TextView tv = (TextView)selectedItemView;
				MyLog.printLog(this,"position = "+position + "  selectedItemView="+ tv.getText() );
				// the last entry is "Other...", which switches to free text input
				if (position== emailSpinner.getCount()-1){
					MyLog.printLog(this,"position = "+position + "  OTHER");
					// Hiding the spinner makes validateFields read the email from emailET, because
					// it checks emailET's visibility first.
					emailSpinner.setVisibility(View.GONE);
					emailET.setVisibility(View.VISIBLE);
					emailET.requestFocus();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) 
			{}
		});

		
		//Gender
		genderRadio = (RadioGroup)findViewById(R.id.GenderRadio);
		
		textTranslate = db.getTranslation("GENDER");
		((TextView)findViewById(R.id.GenderText)).setText(textTranslate);
		
		textTranslate = db.getTranslation("GENDER_MALE");
		((TextView)findViewById(R.id.Male)).setText(textTranslate);
		
		textTranslate = db.getTranslation("GENDER_FEMALE");
		((TextView)findViewById(R.id.Female)).setText(textTranslate);
		
		
		//Screen Name
		textTranslate = db.getTranslation("SCREEN_NAME");
		((TextView)findViewById(R.id.ScreenNameText)).setText(textTranslate);
		screenNameET = (EditText)findViewById(R.id.ScreenNameEditText);
		screenNameET.setImeOptions(EditorInfo.IME_ACTION_DONE);

		//Password
		textTranslate = db.getTranslation("PASSWORD_NAME");
		((TextView)findViewById(R.id.PasswordText)).setText(textTranslate);
		passwordET = (EditText)findViewById(R.id.PasswordEditText);
		passwordET.setImeOptions(EditorInfo.IME_ACTION_DONE);

		//Re-Password
		textTranslate = db.getTranslation("RE_PASSWORD_NAME");
		((TextView)findViewById(R.id.RepasswordText)).setText(textTranslate);
		repasswordET = (EditText)findViewById(R.id.RepasswordEditText);
		repasswordET.setImeOptions(EditorInfo.IME_ACTION_DONE);
		
		//Register
		textTranslate = db.getTranslation("BUTTON_REGISTER");
		Button register = (Button)findViewById(R.id.btnRegister);
		register.setText(textTranslate);
		register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// validateFields both checks the input and stores scName, pass, email and gender,
				// so it must run before register reads them. On failure it has already shown a
				// toast and nothing is sent.
				if(validateFields()){
				MyLog.printLog(this,"Sending registration message");
				AppManager.getInstance().getApi().register(scName,pass,email,gender);
				}
			}
		});
		
		
        // Created inside onCreate, so the handler is tied to the UI thread and its focus changes
        // run there.
        mHandler = new Handler() {
        	@Override
        	public void handleMessage(Message msg) {
        		
        		Bundle data = msg.getData();
        		
        		switch (msg.what) {
        		
                case MSG_INVALID_FIELDS:{
                	if(data != null){
	                	// Only the first code in the array is used, so only one field gets focus
	                	// even when several are invalid.
	                	int[] invalidFieldsInt = data.getIntArray(HASH_KEY_INVALID_FIELDS);
	                	// focus the first field reported as invalid
	                	switch(invalidFieldsInt[0]){
	                		// Code mapping used here: 3 is email, 4 gender, 1 screen name and 2
	                		// password; any other code changes no focus.
	                		case 3:
	                			emailET.requestFocus();
	                			break;
	                		case 4:
	                			genderRadio.requestFocus();
	                			break;
	                		case 1:
	                			screenNameET.requestFocus();
	                			break;
	                		case 2:
	                			passwordET.requestFocus();
	                			break;
	                	}
                	}
                	break;
                	}
        		}
        	}
		};
        


        // The account list comes back through onActivityResult with GET_ACCOUNT_RESULT. An
        // exception is only logged, and the email text field stays the input.
        try {
            GoogleLoginServiceHelper.getAccount(this, GET_ACCOUNT_RESULT, true);
        } catch (Exception e) {
        	MyLog.printException(this,  e);
        }
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode,Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == GET_ACCOUNT_RESULT){
            System.out.println(resultCode);
            // A cancelled or failed picker brings no intent or no extras: the email text field stays.
            if(data == null || data.getExtras() == null)
                return;
            // The addresses are read from the "accounts" string array extra.
            String arr[] = data.getExtras().getStringArray("accounts");
            
            // A null or empty array leaves both email controls as they are.
            if (arr !=null && arr.length > 0){
            	ArrayList<String> emailsAddresses = new ArrayList<String>();
            	for (String item : arr){
            		if(AppUtils.checkEmailFormat(item)){
            			MyLog.printLog(this, item);
            			emailsAddresses.add(item);
            		}
            	}
            	if(!emailsAddresses.isEmpty()){
            		for(int i=0; i < emailsAddresses.size() ; i++)
            			emailAdapter.add(emailsAddresses.get(i));
            		// "Other..." must be the last entry, because the spinner listener treats the
            		// last position as the switch to free text.
            		emailAdapter.add("Other...");
            		emailAdapter.notifyDataSetChanged();
            		
            		emailET.setVisibility(View.GONE);
            		emailSpinner.setVisibility(View.VISIBLE);
            	}else{
            		// When no address is valid, the text field is the input.
            		emailSpinner.setVisibility(View.GONE);
            		emailET.setVisibility(View.VISIBLE);
            	}
            }
        }
    }

	
    @Override
	protected void setBackScreenButton() {
		Button  backBtn =  (Button)findViewById(R.id.BackBtnTop);
		// The back button is optional in the layout, so its listener is set only when the view
		// exists.
		if ( backBtn != null){
			backBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					movePreviousScreen();
					
				}
			});
		}
		
	}
	private void movePreviousScreen(){
		//back to login/reg options
		GameSettingsData gsd = AppManager.getInstance().getDB().getGameSettingsData();
		// The game settings choose the screen to return to: with facebookActive set it is the
		// registration options screen, otherwise the login/register screen. Both get app_mode 0.
		if (gsd.facebookActive){
			Intent i = new Intent(this, RegistrationOptionsActivity.class);
			i.putExtra("app_mode", 0);
			AppManager.getInstance().setActivity(RegistrationActivity.this,i, this, null, true);
		}else{
			Intent i = new Intent(this, LoginRegisterActivity.class);
			i.putExtra("app_mode", 0);
			AppManager.getInstance().setActivity(RegistrationActivity.this,i, this, null, true);
		}
	}

	@Override
	public boolean dataObjectReceiver(DataObject obj) {
		DataStoredManager db = AppManager.getInstance().getDB();
		
		
		EnumWrapperGen ew = obj.getEWrapper();
		// Only infra enum types are handled here; any other type, and any unmatched case, falls
		// through to the superclass receiver.
		if(ew.getType() == EnumWrapperGen.TYPE_ENUM_INFRA){
			EnumWrapperGen.DataTypes genType = (EnumWrapperGen.DataTypes) ew.getEnum();
			switch (genType) {
			case ACCOUNT_INFO:
				AccountInfoData aid = (AccountInfoData)obj;
				// The account id from the reply is stored with the email and pass from the last
				// validation and the regular login method. The user then moves on to image
				// selection in select mode.
				db.saveLoginDetails(email,pass,ApplicationGenAPI.LOGIN_METHOD_REGULAR,null, aid.accountId);
				db.setAccountInfoData(aid);
				
				Intent i = new Intent(this, ImageSelectionActivity.class);
				i.putExtra("app_mode", 0);
				i.putExtra(ImageSelectionActivity.INTENT_KEY_SCREEN_MODE, ImageSelectionActivity.MODE_SELECT);
				
                AppManager.getInstance().setActivity(RegistrationActivity.this,i, this, null, true);
				
				return true;
			case SERVER_ERROR:
				ServerErrorGenData sed = (ServerErrorGenData)obj;
				
				// Only registration errors are handled here; other server errors break out to the
				// superclass.
				if (sed.code == ServerErrorGenData.ErrorCodes.REGISRATION){
					ButtonGenData bt1 = null;
					ButtonGenData bt2 = null;
					// Only the first two buttons are used. Without a first button the popup shows
					// the translated OK label with no action, and without a second button no
					// second label or action is passed.
					if (sed.buttons != null)
						for(int ii=0;ii<sed.buttons.length;ii++)
							switch(ii){
								case 0:
									bt1 = sed.buttons[ii];
									break;
								case 1:
									bt2 = sed.buttons[ii];
									break;
						}
					showPopUp(null, sed.message, sed.url,
							bt1!=null?bt1.text:db.getTranslation("BUTTON_OK"),bt1!=null?  bt1.getAction(this, AppManager.getInstance()):null,
							bt2!=null?bt2.text:null,bt2!=null?  bt2.getAction(this, AppManager.getInstance()) :null);
					
					// The codes are posted to mHandler rather than used inline, so the focus
					// change runs after this method returns.
					if(sed.invalidFields.length > 0){
						Message msg = new Message();
						msg.what = MSG_INVALID_FIELDS;
						Bundle data = new Bundle();
						data.putIntArray(HASH_KEY_INVALID_FIELDS, sed.invalidFields);
						msg.setData(data);
						mHandler.sendMessage(msg);
                    }
					
					return true;
				}
				break;
			
			}
		}
		
		return super.dataObjectReceiver(obj);
	}

	private boolean validateFields() {
		// All failures go into one buffer instead of stopping at the first, so a single toast
		// lists every error, one per line.
		StringBuffer error = new StringBuffer();
		
		
		MyLog.printLog("validation", new String[]{"starting validtion"});
		DataStoredManager db = AppManager.getInstance().getDB();
		
		//email validation
		
		email=null;
		
		// The email comes from whichever control is visible. If neither is visible, email stays
		// null and fails the check below.
		if (emailET.getVisibility() == View.VISIBLE){
			email = emailET.getText().toString();
		}else{
			if (emailSpinner.getVisibility() == View.VISIBLE){
				email = ((TextView)emailSpinner.getSelectedView()).getText().toString();
			}
		}
		if(email == null || email.length() == 0 || !AppUtils.checkEmailFormat(email)){
			error.append(db.getTranslation("ERROR_EMAIL_INCORRECT")+"\n");
			MyLog.printLog("validation", new String[]{"email : "+email});
		}
		//Screen name validation
		scName = screenNameET.getText().toString();
		if(scName.length() < 1 ){
			error.append(db.getTranslation("ERROR_SCREENNAME_EMPTY")+"\n");
			MyLog.printLog("validation", new String[]{"Screen name : "+scName});
		}
		//password validation
		pass = passwordET.getText().toString();
		// Passwords shorter than 5 characters fail, and the match is checked only when the length
		// passes. For example, "abcd" yields only the invalid-password error.
		if(pass.length() < 5){
			error.append(db.getTranslation("ERROR_PASSWORD_INVALID")+"\n");
			MyLog.printLog("validation", new String[]{"Password : "+pass.length()});
		}else{
			String rePass = repasswordET.getText().toString();
			if(!rePass.equals(pass)){
				error.append(db.getTranslation("ERROR_PASSWORD_MISMATCH")+"\n");
				MyLog.printLog("validation", new String[]{"match: passwords differ"});
			}
		}
		
		//Gender validation
		
		int gen = genderRadio.getCheckedRadioButtonId();
		// -1 is what RadioGroup returns when no button is checked.
		if (gen == -1){
			error.append(db.getTranslation("ERROR_GENDER_SELECTION")+"\n");
			MyLog.printLog("validation", new String[]{"gender not set "});
		}else{
			
			// Any checked button other than Male is sent as "F".
			int genMale = ((RadioButton)findViewById(R.id.Male)).getId();
			if (gen == genMale){
				gender="M";
			}else{
				gender="F";
			}
			MyLog.printLog("validation", new String[]{gender});
		}
		
		boolean valid ;
		
		if(error.length() > 0){
			valid = false;
			// drop the trailing line break before showing the errors
			Toast.makeText(this, error.deleteCharAt(error.length()-1).toString(),Toast.LENGTH_LONG).show();
		}else
			valid = true;
		
		return valid;
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	// Back moves to the previous screen and returns false without calling super, so the
    	// default back handling does not run.
    	if (event.getKeyCode() == KeyEvent.KEYCODE_BACK ){
    		movePreviousScreen();
            return false;
    	}
    	return super.onKeyDown(keyCode, event);
    }


}
