/*
 * Password-recovery screen that labels its views with translated strings, asks the Google login
 * helper for the device accounts, and fills a dropdown with those that pass an email format check,
 * followed by an "Other..." entry. Visibility is the state that links the methods:
 * onActivityResult and the spinner listener choose whether the dropdown or the free-text box is
 * shown, and validateFields reads the address from whichever is visible. The send button
 * validates, sends loginName to the recovery API and shows a popup whose action closes the screen.
 */
package com.telletia.blackjack.screens;

import android.content.Intent;
import android.os.Bundle;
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
import com.telletia.blackjack.utils.AppUtils;
import com.telletia.blackjack.utils.DataStoredManager;
import com.telletia.infra.logic.Action;
import com.telletia.infra.utils.MyLog;
import com.google.android.googlelogin.GoogleLoginServiceHelper;

import java.util.ArrayList;

public class ForgotPasswordActivity extends ApplicationActivity {
	
	/**
	 * Request code passed to getAccount and matched in onActivityResult to recognise the account
	 * reply.
	 */
	private static final int GET_ACCOUNT_RESULT = 1;
	
	//components
	private Spinner emailSpinner;
	private ArrayAdapter<String> emailAdapter;
	private EditText emailET;

	//general variables
	private String loginName;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_password_layout);

		DataStoredManager db = AppManager.getInstance().getDB();

		String labelValue = "";

		labelValue = db.getTranslation("FORGOT_PASSWORD");
		TextView titleText = (TextView) findViewById(R.id.TextBackground);
		titleText.setText(labelValue);

		labelValue = db.getTranslation("EMAIL");
		TextView emailText = (TextView) findViewById(R.id.EmailText);
		emailText.setText(labelValue);

		emailET = (EditText) findViewById(R.id.EmailEditText);
		emailET.setImeOptions(EditorInfo.IME_ACTION_DONE);
		emailSpinner = (Spinner) findViewById(R.id.EmailDropDown);
		emailAdapter = new ArrayAdapter<String>(ForgotPasswordActivity.this, android.R.layout.simple_spinner_item);
		emailSpinner.setAdapter(emailAdapter);
		emailAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    /* 
        * Assign handler for selecting option in Spinner.
        *
        */ 
        emailSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView,
					int position, long id) {
				TextView selectedView = (TextView) selectedItemView;
				MyLog.printLog(this, "position = " + position + "  selectedItemView=" + selectedView.getText());
				// "Other..." is always appended last, so the last position means the user wants to
				// type an address; with two accounts the count is 3, and position 2 hides the
				// dropdown and shows the text box.
				if(position == (emailSpinner.getCount()-1)){
					MyLog.printLog(this, "position = " + position + "  OTHER");
					emailSpinner.setVisibility(View.GONE);
					emailET.setVisibility(View.VISIBLE);
					emailET.requestFocus();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {				
			}
		});

		labelValue = db.getTranslation("BUTTON_SEND");
		Button requestBtn = (Button) findViewById(R.id.btnRecover);
		requestBtn.setText(labelValue);
		requestBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessages();

			}
		});
		try
        {
            // The account list comes back later through onActivityResult; if this call throws, the
            // exception is only logged and the views keep the visibility set by the layout.
            GoogleLoginServiceHelper.getAccount(this,GET_ACCOUNT_RESULT,true);
        }
        catch (Exception e){
            MyLog.printException(this, e);
        }
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode==GET_ACCOUNT_RESULT){
        	
        	System.out.println(resultCode);
            // A null intent or missing extras gives null, which skips the block below and leaves
            // the views unchanged.
            String[] accounts = (data != null && data.getExtras() != null) ? data.getExtras().getStringArray("accounts") : null;

            if (accounts != null && accounts.length > 0 ){
				ArrayList<String> filteredAccounts = new ArrayList<String>();

				for (String email : accounts) {
                    // Entries failing the format check are logged nowhere and dropped, so the
                    // dropdown may hold fewer entries than the device has accounts.
                    if (AppUtils.checkEmailFormat(email) ){
                    	MyLog.printLog(this,email);
                    	filteredAccounts.add(email);
                    }
                }

				if(!filteredAccounts.isEmpty()){
					for (int i = 0; i < filteredAccounts.size(); i++) {
						emailAdapter.add(filteredAccounts.get(i));
					}					

					emailAdapter.add("Other...");
					emailAdapter.notifyDataSetChanged();
					
					// update dropdown to be selectable
					emailET.setVisibility(View.GONE);
					emailSpinner.setVisibility(View.VISIBLE);
				} else {
					// can't set selectable, set freetext box
					emailSpinner.setVisibility(View.GONE);
					emailET.setVisibility(View.VISIBLE);
				}
            }

        }
    }

	private void sendMessages() {

		if (validateFields()) {
			// loginName was filled by validateFields just above, so it is the address read from
			// whichever input is visible.
			AppManager.getInstance().getApi().passwordRecovery(loginName);
			DataStoredManager db = AppManager.getInstance().getDB();
			// The popup is shown right after the request is made, without waiting for a reply, and
			// its action closes this screen when pressed.
			showPopUp(null, db.getTranslation("FORGOT_PASSWORD_SUCCESS"), null, db.getTranslation("BUTTON_OK"), new Action(false) {
				@Override
				protected boolean runAction() {
					finish();
					return false;
				}
			}, null, null);
		}

	}

	/**
	 * @return true if the data is valid.
	 */
	private boolean validateFields() {
		boolean success = true;
		StringBuffer errors = new StringBuffer();

		MyLog.printLog(this, "validateFields() starting validtion");

		DataStoredManager db = AppManager.getInstance().getDB();

		// Reset first so that an address from an earlier attempt is not reused when neither input
		// is visible, which then reports an empty email.
		loginName = null;
		
		if(emailET.getVisibility() == View.VISIBLE){
			loginName = emailET.getText().toString();
		}else if(emailSpinner.getVisibility() == View.VISIBLE){
			// "Other..." can never be read here, because selecting it hides the dropdown and this
			// branch is then skipped.
			loginName = ((TextView)emailSpinner.getSelectedView()).getText().toString();
		}
		
		if (loginName == null || loginName.length() == 0) {
			errors.append(db.getTranslation("ERROR_EMAIL_EMPTY") + "\n");
			// Only the length is logged, never the address itself.
			MyLog.printLog("validation", new String[] { ("Screen name : " + (loginName == null ? 0 : loginName.length())) });
		}
		if (errors.length() > 0) {
			success = false;
			// Drops the trailing newline added after the last error, so "message\n" is shown as
			// "message".
			Toast.makeText(ForgotPasswordActivity.this, errors.deleteCharAt(errors.length() - 1).toString(), Toast.LENGTH_LONG).show();
		}

		return success;
	}

}
