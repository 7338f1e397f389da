/*
 * Lists the ways to earn credits that the server sends as process options, with each row showing
 * an action button while open and a check mark once done. onResume calls reloadList, which clears
 * the rows, asks the API for the options and shows a loading text. The reply reaches
 * dataObjectReceiver, which posts it to mHandler so that setOptions rebuilds the shared data
 * vector and the title on the handler's thread. Row buttons start a Facebook connect or like flow
 * through ConnectRequestListener, or an email validation popup. isFbConnectRequest ties an
 * add-Facebook request to a later list that shows the Facebook option done, and that list triggers
 * saving the Facebook login locally.
 */
package com.telletia.blackjack.screens;

import android.content.Context;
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
import com.telletia.blackjack.protocol.ApplicationAPI;
import com.telletia.blackjack.protocol.dataobjects.GameSettingsData;
import com.telletia.blackjack.utils.DataStoredManager;
import com.telletia.infra.facebook.ActivityRequestListener;
import com.telletia.infra.logic.Action;
import com.telletia.infra.protocol.ApplicationGenAPI;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.DataObject;
import com.telletia.infra.protocol.dataobjects.DataObjectList;
import com.telletia.infra.protocol.dataobjects.ProcessOptionData;
import com.telletia.infra.screens.IApplicationActivity;
import com.telletia.infra.utils.MyLog;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.util.Vector;

public class CompleteRegisterListActivity extends ApplicationListActivity{
	
	/**
	 * Background for even rows; the value 0 is a fully transparent color on Android.
	 */
	int ROW_COLOR = 0;
	RowAdapter rowAdapter;
	private Context mContext;
	RPCPlayerInfoTitle header;
	TextView titleView;
	TextView emptyListText;
	/**
	 * Message codes for mHandler: a set-list message carries a DataObjectList in obj, or nothing
	 * to clear the rows; reload re-requests the list.
	 */
	protected static final int MSG_SET_LIST = 0;
	protected static final int MSG_RELOAD_LIST = 1;
	private Handler mHandler;
	/**
	 * Rows backing RowAdapter; only setOptions changes it, and setOptions runs from mHandler.
	 */
	private Vector<ProcessOptionData> data;
	/**
	 * Set by apiAddFacebook once a token exists; setOptions clears it when a Facebook option
	 * (process 1) arrives with status 1.
	 */
	private boolean isFbConnectRequest = false;
	
	
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		mContext = this;
		this.data = new Vector<ProcessOptionData>();

		setContentView(R.layout.register_complete_layout);
		titleView = (TextView) findViewById(R.id.TextComplete);
		
		DataStoredManager db = AppManager.getInstance().getDB();
		
		header = new RPCPlayerInfoTitle(this,this, null);
		header.setPlayerInfo();
		
		TextView tv = (TextView)findViewById(R.id.TextBackground);
		tv.setText(db.getTranslation("EARN_CREDITS"));
		
		emptyListText = (TextView) findViewById(android.R.id.empty);
		emptyListText.setText(db.getTranslation("LOADING_LIST"));
		
		this.rowAdapter = new RowAdapter(this);
		this.setListAdapter(this.rowAdapter);
		// The handler is built in onCreate on the main thread, so it handles messages there;
		// onResume comes after onCreate, so reloadList always finds it set.
		this.mHandler = new MyHandler();
	}
	
	protected void onResume()
	{
		super.onResume();
		// Fetches the list again on every resume, so statuses changed while away show when the
		// screen returns.
		this.reloadList();
	}
	
	private class MyHandler extends Handler
	{
		public void handleMessage (Message msg)
		{
			switch (msg.what)
			{
				case MSG_SET_LIST:
					setOptions((DataObjectList)msg.obj);
				break;
				
				case MSG_RELOAD_LIST:
					reloadList();
				break;
			}
		}
	};

	private void reloadList()
	{
		clearData();
		// The reply comes back asynchronously through dataObjectReceiver.
		AppManager.getInstance().getApi().getList(EnumWrapperGen.STR_LIST_PROCESS_OPTIONS, -1, -1, -1, true, true);
		emptyListText.setText(AppManager.getInstance().getDB().getTranslation("LOADING_LIST"));
	}
	
	public boolean dataObjectReceiver(DataObject obj)
	{
		// Only infra-type LIST_PROCESS_OPTIONS objects are handled here; everything else goes to
		// the superclass.
		EnumWrapperGen ew = obj.getEWrapper();
		
		if (ew.getType() == EnumWrapperGen.TYPE_ENUM_INFRA){
			EnumWrapperGen.DataTypes genType = (EnumWrapperGen.DataTypes) ew.getEnum();
			
			switch(genType)
			{				
				case LIST_PROCESS_OPTIONS:
					// Handing the list to the handler moves setOptions, which touches views and
					// the adapter, onto the main thread.
					Message msg = new Message();
					msg.what = MSG_SET_LIST;
					msg.obj = obj;
					this.mHandler.sendMessage(msg);
					return true;
			}
		}
		
		return super.dataObjectReceiver(obj);
	}
	
	/**
	 * A null list clears all rows, which is how clearData works. A non-null list replaces the rows,
	 * since the AddFacebook and CheckFacebookLike replies are the whole list too.
	 */
	private void setOptions(DataObjectList list)
	{
		// An empty title is kept when no list is given, so clearing also blanks the title.
		String title = "";
		if (list != null)
			title = list.title;
		
		if (list == null || list.getList().length == 0)
			data.clear();
		else
		{
			ProcessOptionData [] options = (ProcessOptionData [])list.getList();
			data.clear();
			
			for(int i=0; i < options.length; i++)
			{
				data.add(options[i]);
				
				// A done Facebook-connect option (process 1) is removed again when game settings
				// have facebookActive false; it was just added, so it is the last element.
				// Example: options A (process 2) and B (process 1, status 1) with Facebook
				// inactive leave only A.
				if (options[i].status == 1)
				{
					DataStoredManager db = AppManager.getInstance().getDB();
					GameSettingsData gsd = db.getGameSettingsData();
					
					if (options[i].process == 1)
					{
						if (!gsd.facebookActive)
							data.remove(data.size()-1);
						
						// Runs even when the row was just removed; a pending connect from this
						// screen is confirmed here and stored as a Facebook login with the API's
						// uid and the account id.
						if(options[i].status == 1 && this.isFbConnectRequest)
						{
							this.isFbConnectRequest = false;
							
							//Save in local DB
							db.saveLoginDetails(null,null,ApplicationGenAPI.LOGIN_METHOD_FACEBOOK,AppManager.getInstance().getApi().getFbUid(),db.getAccountId());
						}
					}
				}
			}
		}
		
		this.titleView.setText(title);
		this.rowAdapter.notifyDataSetChanged();
	}
	
	 public class RowAdapter extends BaseAdapter 
	 {	    
		 private LayoutInflater mInflater;
		 
		 public RowAdapter(Context c) 
		 {
			 this.mInflater = LayoutInflater.from(c);
		 }
	 
		 public int getCount() {
			 return data.size();
		 }
	
		 /**
		  * Returns the boxed position rather than the option.
		  */
		 public Object getItem(int position) 
		 {
			 return position;
		 }
	
		 public long getItemId(int position) 
		 {
			 return position;
		 }
	
		 /**
		  * Returns false as soon as any option is done, and true when all are open or there is no data.
		  */
		 public boolean areAllItemsEnabled()
		 {
			 if (data != null)
			 {
				 for(ProcessOptionData pod : data)
				 {
					 if (pod.status != 0)
						 return false;
				 }
				 
				 return true;
			 }
			 
			 return true;
		 }
	 
		 /**
		  * Only open rows (status 0) can be clicked; positions past the data count as enabled.
		  */
		 public boolean isEnabled(int position)
		 {
			 if (data != null && position < data.size())
				 return data.get(position).status == 0;
			 
			 return true;
		 }
	 
		 /**
		  * Inflates a new row on each call instead of reusing convertView, so each row gets its
		  * own listeners; a position past the data yields an empty View.
		  */
		 public View getView(int position, View convertView, ViewGroup parent) 
		 {
			 View retView = null;
			 
			 if (data != null && position < data.size())
			 {
				 final ProcessOptionData pod = data.get(position);
				 
				 retView = this.mInflater.inflate(R.layout.registration_option_row, null);
				 
				 TextView optionName = (TextView)retView.findViewById(R.id.OptionName);
				 Button optionBtn = (Button)retView.findViewById(R.id.OptionBtn);
				 ImageView checkImg = (ImageView)retView.findViewById(R.id.CheckImage);
				 
				 // Appends the bonus after a space when present, e.g. text "Verify" with bonus
				 // "+100" gives "Verify +100".
				 optionName.setText(pod.text + (pod.bonus!=null? " " +pod.bonus:""));
				 
				 if (position % 2 == 0)
		    		 retView.setBackgroundColor(ROW_COLOR);
		    	 
				 // Status 0 shows the button and hides the check, status 1 does the reverse; other
				 // values keep the layout's defaults.
				 switch (pod.status)
				 {
					 case 0:
					 {
						 View.OnClickListener listener = null;
						 
						 // Process 1 connects Facebook, 2 asks to verify the email, 3 likes on
						 // Facebook; any other value shows the button with no listener.
						 switch(pod.process)
						 {
							 case 1:
							 	optionBtn.setBackgroundResource(R.drawable.f_connect_button_draw);
							 	optionBtn.setText("");
								listener = new View.OnClickListener() {
									public void onClick(View v) {
										// The option is passed so the like mode can read its param
										// as the link to like.
										AppManager.getInstance().getApi().fbConnect( mActivity, new ConnectRequestListener((IApplicationActivity)mActivity,ConnectRequestListener.MODE_ADD_FB,pod));
									}
								};
							 break;
							 
							 case 2:
								 optionBtn.setText(AppManager.getInstance().getDB().getTranslation("BUTTON_VERIFY"));
								 listener = new View.OnClickListener() {
										public void onClick(View v) 
										{
											DataStoredManager db = AppManager.getInstance().getDB();
											
											 // A popup whose verify action calls emailValidation
											 // on the API; cancel has no action.
											 showPopUp(db.getTranslation("VERIFY_EMAIL_HEADER"), db.getTranslation("VERIFY_EMAIL_POPUP"),
													null, db.getTranslation("BUTTON_VERIFY"), 
													new Action(false) {
												@Override
												protected boolean runAction() {
													AppManager.getInstance().getApi().emailValidation();
													return false;
												}
											}, db.getTranslation("CANCEL"), 
					    	 			null);
										}
									};
							 break;
							 
							 case 3:
								 	optionBtn.setText("");
								 	optionBtn.setBackgroundResource(R.drawable.btn_f_like);
								 	listener = new View.OnClickListener() {
										public void onClick(View v) {
											AppManager.getInstance().getApi().fbConnect( mActivity, new ConnectRequestListener((IApplicationActivity)mActivity,ConnectRequestListener.MODE_LIKE_FB,pod));
										}
									};
							 break; 
						 }
						 
						 if (listener != null)
							 optionBtn.setOnClickListener(listener);
						 
						 
						 optionBtn.setVisibility(View.VISIBLE);
						 checkImg.setVisibility(View.GONE);
					 }
					 break;
					 
					 case 1:
						 optionBtn.setVisibility(View.GONE);
						 checkImg.setVisibility(View.VISIBLE);
					 break;
				 } 	
			 }
			 else
				 retView = new View(mContext);
			 
			
			 return retView;
		 }
	 }
	
	 // Posting a list message without a list clears the current data
	 public void clearData()
		{
			// The message is handled later, so rows clear on the handler's next turn, not during
			// this call.
			mHandler.sendEmptyMessage(MSG_SET_LIST);
		}
	 
	 /**
	  * Connects to Facebook and then, in actionFB, either adds Facebook to the account or opens a
	  * like dialog, as chosen by mode.
	  */
	 public class ConnectRequestListener extends ActivityRequestListener 
	 {
		 public static final int MODE_ADD_FB = 0;
		 public static final int MODE_LIKE_FB = 1;
		 
		 int mode;
		 ProcessOptionData pod;
			
		 public ConnectRequestListener(IApplicationActivity iActivity, int mode, ProcessOptionData pod) 
		 {
			 super(iActivity, false);
			 this.mode = mode;
			 this.pod = pod;
		 }
			
		 protected void actionFB() 
		 {
			 switch (this.mode)
			 {
			 	case MODE_ADD_FB:
			 		apiAddFacebook();
			 	break; 
			 	
			 	case MODE_LIKE_FB:
			 		like();
			 	break;
			 }
				
		}
			
		/**
		 * Sets the flag before sending so the following list reply can be matched; without a token
		 * nothing is sent and the flag is unchanged.
		 */
		private void apiAddFacebook()
		{
			ApplicationAPI api = AppManager.getInstance().getApi();
			String token = api.getFacebookToken();
			
			if (token != null)
			{
				isFbConnectRequest = true;
				api.addFacebook(token);
			}
		}
		
		/**
		 * Opens the Facebook "Like" dialog for pod.param on the UI thread, because dialogs must be
		 * shown there.
		 */
		private void like()
		{
			final ApplicationAPI api = AppManager.getInstance().getApi();
			String token = api.getFacebookToken();
			
			if (token != null)
			{
				CompleteRegisterListActivity.this.runOnUiThread(new Runnable(){             
				    public void run() {   
				    	
				    	Bundle b = new Bundle();
					    b.putString("href", pod.param);
				    	
				    	Facebook fb = api.getFacebook();
						fb.dialog(CompleteRegisterListActivity.this.mActivity, "Like", b, new LikeDialogListener());
				    }
				 });
			}
		}
		
		/**
		 * Every callback only logs except onStop, which asks the server to check the like using
		 * the current token.
		 */
		private class LikeDialogListener implements Facebook.DialogListener
		{

			@Override
			public void onCancel() {
				MyLog.printLog(this, "onCancel");
			}

			@Override
			public void onComplete(Bundle values) {
				MyLog.printLog(this, "onComplete");
			}

			@Override
			public void onError(DialogError e) {
				MyLog.printLog(this, "onError");
			}

			@Override
			public void onFacebookError(FacebookError e) {
				MyLog.printLog(this, "onFacebookError");
			}

			@Override
			public void onStop() {
				MyLog.printLog(this, "onStop");
				
				ApplicationAPI api = AppManager.getInstance().getApi();
				String token = api.getFacebookToken();
				
				if (token != null)
				{
					api.checkFacebookLike(token);
				}
			}
			
		}
		 
	 }
}
