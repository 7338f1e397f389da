/*
 * Shows a daily-draw screen: a player-info header, a translated title, and translated body text
 * whose links are made tappable. The translated button closes the screen and opens the game
 * settings' versionDownloadUri in whatever app handles ACTION_VIEW.
 */
package com.telletia.blackjack.screens;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telletia.blackjack.R;
import com.telletia.blackjack.application.AppManager;
import com.telletia.blackjack.components.RPCPlayerInfoTitle;
import com.telletia.blackjack.utils.DataStoredManager;
import com.telletia.infra.utils.MyLog;

public class RankDrawActivity extends ApplicationActivity {
	
	RPCPlayerInfoTitle header;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		DataStoredManager db = AppManager.getInstance().getDB();
			
		setContentView(R.layout.rank_draw_layout);	 
		
		//> draw header
		header = new RPCPlayerInfoTitle(this, this, null);
		header.setPlayerInfo();
		//<<

		TextView tv = (TextView) findViewById(R.id.TextBackground);
		tv.setText(db.getTranslation("RANK_DAILY_DRAW_TITLE"));
		
		tv = (TextView) findViewById(R.id.RankDrawText);
		tv.setText(db.getTranslation("RANK_DAILY_DRAW_TEXT"));
		// Linkify.ALL detects web, email, phone and map patterns in the translated text, and
		// LinkMovementMethod makes those spans respond to taps.
		Linkify.addLinks(tv, Linkify.ALL);
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		
		final Button btnRank = (Button) findViewById(R.id.BtnPostComment);
		btnRank.setText(db.getTranslation("RANK_DAILY_DRAW_BUTTON"));
		btnRank.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        // The screen is finished before the link is opened, so it closes even when no app
		        // can handle the URI.
		        finish();
		        
				final  Intent viewIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(AppManager.getInstance().getDB().getGameSettingsData().versionDownloadUri));
				try {
					startActivity(viewIntent);
				} catch (ActivityNotFoundException e) {
					// Here this is the click listener, not the activity, so the log entry is
					// attributed to the listener.
					MyLog.printException(this, e);
				}		        
			}
		});
	}
}
