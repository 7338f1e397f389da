/*
 * Shows a screen where the player enters a new nickname, with every label taken from the
 * translation store. Pressing the button sends the text through the app's API if it is not empty;
 * otherwise it shows a translated error toast. When an ACCOUNT_INFO data object later arrives
 * through dataObjectReceiver, it is stored and the screen closes. Other objects go to the
 * superclass handler.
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
import com.telletia.blackjack.utils.DataStoredManager;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.AccountInfoData;
import com.telletia.infra.protocol.dataobjects.DataObject;

public class ChangeNickNameActivity extends ApplicationActivity{



	RPCPlayerInfoTitle header;
	
	EditText nicknameET;

	/**
	 * textTranslate is reused for each translated label in turn; nickName keeps the text read on
	 * the last button press.
	 */
	String nickName,textTranslate;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.change_nickname_layout);


		header = new RPCPlayerInfoTitle(this, this, null);
		header.setPlayerInfo();

		DataStoredManager db = AppManager.getInstance().getDB();
		TextView t = (TextView)findViewById(R.id.TextBackground);
		t.setText(db.getTranslation("HELP_SETTINGS"));


		textTranslate = db.getTranslation("CHANGE_NICKNAME_TITLE");
		t = (TextView)findViewById(R.id.Title);
		t.setText(textTranslate);		
		
		nicknameET = (EditText)findViewById(R.id.NewNickNameEditText);
		// The keyboard shows a Done action, but no editor listener is set, so only the button
		// click sends.
		nicknameET.setImeOptions(EditorInfo.IME_ACTION_DONE);

		textTranslate = db.getTranslation("BUTTON_CHANGE_NICKNAME");
		Button send = (Button)findViewById(R.id.BtnChangeNickName);
		send.setText(textTranslate);
		
		send.setOnClickListener(new Button.OnClickListener() 
		{
			public void onClick(View v) 
			{
				sendMessages();
			}
		});
		
		textTranslate = db.getTranslation("ABUSIVE_WORDS");
		t = (TextView)findViewById(R.id.AbusiveWordsText);
		t.setText(textTranslate);
		

	}

	private void sendMessages()
	{
		try {
			
			nickName = nicknameET.getText().toString();
				
			// Only zero length is rejected here; a nickname of only spaces has a length above zero
			// and is sent unchanged.
			if (nickName.length() > 0)
				AppManager.getInstance().getApi().changeScreenName(nickName);
			else
				Toast.makeText(this, AppManager.getInstance().getDB().getTranslation("ERROR_CHANGE_SCREEN_NAME"), Toast.LENGTH_LONG).show();

			
			
		} 

		catch (Exception e) {
			// Any exception from reading the field or calling the API is printed and the screen
			// stays open.
			e.printStackTrace();
		}


	}

	@Override
	public boolean dataObjectReceiver(DataObject dataObject) {

		EnumWrapperGen wrapper = dataObject.getEWrapper();

		// Only infra-typed wrappers are inspected here; all other types fall through to the
		// superclass.
		if (wrapper.getType() == EnumWrapperGen.TYPE_ENUM_INFRA){
			EnumWrapperGen.DataTypes genType = (EnumWrapperGen.DataTypes)wrapper.getEnum();

			switch (genType) {

			case ACCOUNT_INFO:
				DataStoredManager db = AppManager.getInstance().getDB();

				AccountInfoData accountInfo = (AccountInfoData) dataObject;
				db.setAccountInfoData(accountInfo);

				// The screen closes only when account info arrives; returning true here means
				// super.dataObjectReceiver is never called for this object.
				finish();

				return true;

			default:
				break;
			}
		}

		return super.dataObjectReceiver(dataObject);
	}
}
