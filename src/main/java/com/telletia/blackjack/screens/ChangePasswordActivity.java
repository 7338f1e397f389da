/*
 * Shows a password-change screen with a new-password field and a repeat field, labelled from the
 * translation store. On a button press, validateFields checks the input and shows any error as a
 * toast. Only on success does it store the text in the newPass field, which sendMessages then
 * passes to the API. When an ACCOUNT_INFO object arrives, dataObjectReceiver stores it, saves the
 * login details and closes the screen; other objects go to the superclass. The newPass field is
 * the state that links a press to the later reply.
 */
package com.telletia.blackjack.screens;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telletia.blackjack.R;
import com.telletia.blackjack.application.AppManager;
import com.telletia.blackjack.components.RPCPlayerInfoTitle;
import com.telletia.blackjack.utils.AppUtils;
import com.telletia.blackjack.utils.DataStoredManager;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.AccountInfoData;
import com.telletia.infra.protocol.dataobjects.DataObject;
import com.telletia.infra.utils.MyLog;

public class ChangePasswordActivity extends ApplicationActivity{



	RPCPlayerInfoTitle header;

	EditText newCodeET,verifyCodeET;

	/**
	 * newPass is written only by a successful validateFields and stays null until then.
	 */
	String newPass,verifyNewCode,textTranslate;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.change_password_layout);


		header = new RPCPlayerInfoTitle(this, this, null);
		header.setPlayerInfo();

		DataStoredManager db = AppManager.getInstance().getDB();
		TextView t = (TextView)findViewById(R.id.TextBackground);
		t.setText(db.getTranslation("HELP_SETTINGS"));


		textTranslate = db.getTranslation("CHANGE_PASSWORD_TITLE");
		t = (TextView)findViewById(R.id.Title);
		t.setText(textTranslate);		
		
		textTranslate = db.getTranslation("PASSWORD_NAME");

		t = (TextView)findViewById(R.id.NewCodeText);
		t.setText(textTranslate);		
		
		newCodeET = (EditText)findViewById(R.id.NewCodeEditText);
		// Both fields use the Done action, but sending happens only through the button.
		newCodeET.setImeOptions(EditorInfo.IME_ACTION_DONE);

		textTranslate = db.getTranslation("RE_PASSWORD_NAME");
		t = (TextView)findViewById(R.id.VerifyCodeText);
		t.setText(textTranslate);

		verifyCodeET = (EditText)findViewById(R.id.VerifyCodeEditText);
		verifyCodeET.setImeOptions(EditorInfo.IME_ACTION_DONE);

		textTranslate = db.getTranslation("BUTTON_SEND");
		Button send = (Button)findViewById(R.id.btnChangePinCode);
		send.setText(textTranslate);
		
		send.setOnClickListener(new Button.OnClickListener() 
		{
			public void onClick(View v) 
			{
				sendMessages();
			}
		});

	}

	private void sendMessages()
	{
		try {
			// changePassword runs only after validation passes, so a rejected attempt sends
			// nothing and leaves newPass unchanged.
			if (validateFields())
					AppManager.getInstance().getApi().changePassword(newPass);

		}

		catch (Exception e) {
			// Any exception from validation or the API call is printed and the screen stays open.
			e.printStackTrace();
		}


	}

	@Override
	public boolean dataObjectReceiver(DataObject dataObject) {

		EnumWrapperGen wrapper = dataObject.getEWrapper();

		// Only infra-typed wrappers are handled here; any other type goes straight to the
		// superclass.
		if (wrapper.getType() == EnumWrapperGen.TYPE_ENUM_INFRA){
			EnumWrapperGen.DataTypes genType = (EnumWrapperGen.DataTypes)wrapper.getEnum();

			switch (genType) {

			case ACCOUNT_INFO:
				DataStoredManager db = AppManager.getInstance().getDB();

				AccountInfoData accountInfo = (AccountInfoData) dataObject;
				db.setAccountInfoData(accountInfo);

				// newPass holds the text of the most recent valid button press. It is saved
				// together with the account id from the reply.
				db.saveLoginDetails(null, newPass, -1, null,accountInfo.accountId);
				
				
				// Returning true after finish means the superclass never sees this ACCOUNT_INFO
				// object.
				finish();

				return true;

			default:
				break;
			}
		}

		return super.dataObjectReceiver(dataObject);
	}

	/**
	 * Returns true only when the password has at least 5 characters, passes AppUtils.isProper and
	 * equals the repeat field. Only then is the text kept in newPass, the password that is sent.
	 */
	private boolean validateFields()
	{
		// Each error message is added with a trailing newline.
		StringBuffer error = new StringBuffer();

		MyLog.printLog("validation", new String[]{"starting validtion"});

		DataStoredManager db = AppManager.getInstance().getDB();

		// This local shadows the field, which is assigned only at the end once all checks pass.
		String newPass = newCodeET.getText().toString();

		//check if not empty and proper
		if (newPass.length() < 5 || (!AppUtils.isProper(newPass)))
		{
			error.append(db.getTranslation("ERROR_NEW_PASSWORD_INVALID")+"\n");
			MyLog.printLog("validation", new String[]{"Password : "+newPass.length()});
		}

		else
		{
			if (newPass.length() > 0)
			{
				String rePass = verifyCodeET.getText().toString();
				// The comparison is exact and case-sensitive, so "Secret1" against "secret1" gives
				// the mismatch message.
				if (!rePass.equals(newPass))
				{
					error.append(db.getTranslation("ERROR_PASSWORD_MISMATCH")+"\n");
					MyLog.printLog("validation", new String[]{"match: passwords differ"});
				}

			}
		}

		if (error.length() > 0)
		{
			// The two checks are in exclusive branches, so at most one message is collected;
			// deleteCharAt removes its trailing newline before the toast.
			Toast.makeText(this,error.deleteCharAt(error.length() - 1).toString(), Toast.LENGTH_LONG).show();
			return false;
		}

		// Because the field is set only here, a failed press keeps the previous valid value.
		this.newPass = newPass;
		return true;
	}
}
