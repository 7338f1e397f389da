/*
 * Lets the player change their nickname. The screen is built from the layout with a player-info
 * header and translated texts, and the edit field uses a Done action. The button sends the entered
 * text through changeScreenName, or shows a translated error toast when the field is empty. An
 * ACCOUNT_INFO reply is stored and closes the screen; any other data goes to the base class.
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

public class PlayerStatsActivity extends ApplicationActivity{
	
	/**
	 * textTranslate is scratch space reused for each translated string; nickName keeps the text
	 * most recently sent.
	 */
	String textTranslate, nickName;
	EditText nicknameET;
	RPCPlayerInfoTitle header;
		
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		setContentView(R.layout.change_nickname_layout);
		 
		//>> draw header
		header = new RPCPlayerInfoTitle(this, this, null);
		header.setPlayerInfo();

		DataStoredManager db = AppManager.getInstance().getDB();
	
		TextView tv = (TextView) findViewById(R.id.TextBackground);
		tv.setText(db.getTranslation("HELP_SETTINGS"));
		
		textTranslate = db.getTranslation("CHANGE_NICKNAME_TITLE");
		tv = (TextView) findViewById(R.id.Title);
		tv.setText(textTranslate);
		
		nicknameET = (EditText)findViewById(R.id.NewNickNameEditText);	
		nicknameET.setImeOptions(EditorInfo.IME_ACTION_DONE);	
		
		textTranslate= db.getTranslation("BUTTON_CHANGE_NICKNAME");
		Button send = (Button) findViewById(R.id.BtnChangeNickName);
		send.setText(textTranslate);	
		send.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				sendMessages();
			}
		});
		
		textTranslate = db.getTranslation("ABUSIVE_WORDS");
		tv = (TextView) findViewById(R.id.AbusiveWordsText);
		tv.setText(textTranslate);
		//<<
	}
	
	private void sendMessages()
	{
		try{
			nickName = nicknameET.getText().toString();
			// Only emptiness is checked: whitespace-only text is sent unchanged.
			if(nickName.length() > 0)
			{
				AppManager.getInstance().getApi().changeScreenName(nickName);
			}
			else{
				Toast toast = Toast.makeText(this, 
						AppManager.getInstance().getDB().getTranslation("ERROR_CHANGE_SCREEN_NAME"), Toast.LENGTH_LONG);
				toast.show();
			}
		}
		catch(Exception e)
		{
			// Any exception from the send is printed and swallowed, and the screen stays open.
			e.printStackTrace();
		}
	}
	
	public boolean dataObjectReceiver(DataObject obj){
		
		EnumWrapperGen ew = obj.getEWrapper();
		
		if(ew.getType() == EnumWrapperGen.TYPE_ENUM_INFRA)
		{
			EnumWrapperGen.DataTypes genType = (EnumWrapperGen.DataTypes) ew.getEnum(); 
			switch (genType)
			{
				case ACCOUNT_INFO:
					DataStoredManager db = AppManager.getInstance().getDB();
					AccountInfoData aid = (AccountInfoData)obj;	
					db.setAccountInfoData(aid);
					// The screen closes only when account info arrives, not when the change
					// request is sent.
					finish();
					return true;
			}		
		}
		return super.dataObjectReceiver(obj);		
	}
}
