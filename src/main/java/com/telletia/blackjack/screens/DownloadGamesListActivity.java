/*
 * Shows downloadable games from locally stored data, skipping those flagged as existing, each row
 * with an icon, a description and a button opening the download link. Icons load lazily: getView
 * starts one HTTP request per icon URL and caches a shared stub bitmap as the placeholder in
 * iconHttpRequest. httpDataReceiver stores the decoded bitmap or drops the entry, then posts a
 * refresh to mHandler so the list redraws on the main thread. onDestroy recycles every cached
 * bitmap except the stub.
 */
package com.telletia.blackjack.screens;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telletia.blackjack.R;
import com.telletia.blackjack.application.AppManager;
import com.telletia.blackjack.components.RPCPlayerInfoTitle;
import com.telletia.blackjack.utils.DataStoredManager;
import com.telletia.infra.conn.HttpDataBundle;
import com.telletia.infra.conn.HttpDataConnector;
import com.telletia.infra.conn.IHttpDataListener;
import com.telletia.infra.protocol.dataobjects.DownloadGameData;
import com.telletia.infra.utils.MyLog;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class DownloadGamesListActivity extends ApplicationListActivity {

	RowAdapter rowAdapter;
	TextView titleView;
	private Handler mHandler;
	private Vector<DownloadGameData> data;
	private Context mContext;
	TextView emptyListText;
	private RPCPlayerInfoTitle header;

	protected static final int MSG_REFRESH_LIST = 0;
	
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		mContext = this;
		data = new Vector<DownloadGameData>();
		setContentView(R.layout.more_games_layout);
		DataStoredManager db = AppManager.getInstance().getDB();
		
		titleView = (TextView) findViewById(R.id.TextBackground);
		titleView.setText(db.getTranslation("OFFERS"));
		
		emptyListText = (TextView) findViewById(android.R.id.empty);
		emptyListText.setText(db.getTranslation("LOADING_LIST"));
		
		header = new RPCPlayerInfoTitle(this,this, null);
		header.setPlayerInfo();
		
		rowAdapter = new RowAdapter(this);
		setListAdapter(rowAdapter);
		
		this.mHandler = new MyHandler();
		// The list is filled once here from the local store; nothing reloads it later.
		this.setOptions(db.getDownloadGames());
	}
	
	protected void onDestroy() 
	{
		super.onDestroy();
		this.clearBitmapData();
	}
	
	/**
	 * Only games with isExists false become rows; e.g. three stored games with one already present
	 * give two rows.
	 */
	private void setOptions(DownloadGameData [] list)
	{
		if (list == null || list.length == 0)
			data.clear();
		else
		{
			for(DownloadGameData dgd : list)
			{
				if (!dgd.isExists)
					data.add(dgd);
			}
		}
		
		this.rowAdapter.notifyDataSetChanged();
	}
	
	 public class RowAdapter extends BaseAdapter implements IHttpDataListener  
	 {	    
		 private LayoutInflater mInflater;
		 /**
		  * Maps icon URL to bitmap; the stub value marks a request still in flight.
		  */
		 private Hashtable<String, Bitmap> iconHttpRequest = new Hashtable<String, Bitmap>();
		 /**
		  * Decoded once per adapter and shared by all pending rows, so it must never be recycled.
		  */
		 Bitmap stubImage = BitmapFactory.decodeResource(getResources(), R.drawable.download_game_icon);
		 
		 public RowAdapter(Context c) 
		 {
			 this.mInflater = LayoutInflater.from(c);
		 }
	 
		 public int getCount() {
			 return data.size();
		 }
	
		 public Object getItem(int position) 
		 {
			 return position;
		 }
	
		 public long getItemId(int position) 
		 {
			 return position;
		 }
	
		 public View getView(int position, View convertView, ViewGroup parent) 
		 {
			 View retView = null;
			 
			 if (data != null && position < data.size())
			 {
				 final DownloadGameData dgd = data.get(position);
				 
				 retView = mInflater.inflate(R.layout.more_game_row, null);	    	
				 ImageView gameIcon = (ImageView)retView.findViewById(R.id.GameIcon);
				 Bitmap image = iconHttpRequest.get(dgd.iconUrl);
				 
				 // While a request is pending the icon keeps the layout's default image; after a
				 // failed download the entry is gone, so the next getView requests it again.
				 if (image == null || image == stubImage)
				 {
					// The stub entry marks an icon download already in progress
					if (!iconHttpRequest.containsKey(dgd.iconUrl))
				 	{
						iconHttpRequest.put(dgd.iconUrl, stubImage);
						gameIcon.setImageBitmap(stubImage);
						// The URL doubles as the data id, which lets httpDataReceiver find the
						// matching cache entry.
						HttpDataBundle hdb = new HttpDataBundle();
						hdb.addDataId(dgd.iconUrl);
						hdb.addListener(this);
						hdb.addURL(dgd.iconUrl);
						HttpDataConnector.getInstance().send(hdb, false);
				 	}
				 }
				 else
					gameIcon.setImageBitmap(image);
				 
				 TextView gameDesc = (TextView)retView.findViewById(R.id.GameDescriptions);
				 gameDesc.setText(dgd.description);
				 
				 Button downloadBtn = (Button)retView.findViewById(R.id.DownloadBtn);
				 downloadBtn.setText(AppManager.getInstance().getDB().getTranslation("BUTTON_DOWNLOAD_AND_BONUS"));
				 downloadBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) 
					{
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(dgd.downloadLink));
						// When no app can open the link the exception is only logged.
						try
	                    {
	                    	mActivity.startActivity(i);
	                    }
	                    catch (ActivityNotFoundException e) {
	                        MyLog.printException(this, e);
	                    }
					}
				});
			 }
			 else
			 	retView = new View(mContext);
			
			 return retView;
		 }
		 
		 /**
		  * A null stream or undecodable data removes the entry to allow a retry; notifying through
		  * mHandler runs the adapter refresh on the main thread.
		  */
		 public void httpDataReceiver(DataInputStream dis, HttpDataBundle data) 
		 {	 
			 Bitmap image = null; 
			
			 if (dis != null)
			 {
				image = BitmapFactory.decodeStream(dis);
			 }
			 
			 if (image != null)
				 iconHttpRequest.put(data.getDataId(), image);
			 else
				 iconHttpRequest.remove(data.getDataId());
			
			 mHandler.sendEmptyMessage(MSG_REFRESH_LIST);
		 }
	 }

	 private class MyHandler extends Handler
		{
			public void handleMessage (Message msg)
			{
				switch(msg.what)
				{
					case MSG_REFRESH_LIST:
						rowAdapter.notifyDataSetChanged();
					break;
				}
			}
		};

		/**
		 * Recycles each real icon to free its memory; the stub is skipped because all pending rows
		 * share it.
		 */
		private void clearBitmapData()
		{
			if (this.data != null)
			{
				Enumeration<Bitmap> values  = this.rowAdapter.iconHttpRequest.elements();
				
				while (values.hasMoreElements())
				{
					Bitmap b = values.nextElement();
					
					if (b != this.rowAdapter.stubImage)
						b.recycle();
				}
			}
		}	
}
