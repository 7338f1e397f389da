/*
 * Base list screen that links the Android lifecycle to the game server protocol and an HTTP text
 * fetcher, and shows a loading spinner and a queue of popups. Protocol objects and protocol
 * problems become popups through showPopUp. showPopUp, startLoading and stopLoading only post
 * messages to ActivityHandler, which alone touches the progress dialog and the popup queue, so
 * they can be called from the Timer thread too. onResume and onPause subscribe and unsubscribe
 * from the API and toggle isStopped, which the handler checks before showing anything. Only the
 * head of popupQueue is displayed; answering it removes it and asks for the next.
 */
package com.telletia.blackjack.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telletia.blackjack.R;
import com.telletia.blackjack.application.AppManager;
import com.telletia.blackjack.components.CongratsPopupDialog;
import com.telletia.blackjack.protocol.EnumWrapper;
import com.telletia.blackjack.protocol.dataobjects.ButtonData;
import com.telletia.blackjack.protocol.dataobjects.ServerErrorData;
import com.telletia.blackjack.protocol.dataobjects.ServerPopupData;
import com.telletia.blackjack.utils.DataStoredManager;
import com.telletia.infra.application.AppGenManager;
import com.telletia.infra.conn.HttpDataBundle;
import com.telletia.infra.conn.HttpDataConnector;
import com.telletia.infra.conn.IHttpDataListener;
import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.facebook.ActivityRequestListener;
import com.telletia.infra.logic.Action;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.IProtocolListener;
import com.telletia.infra.protocol.dataobjects.AccountBalanceUpdateData;
import com.telletia.infra.protocol.dataobjects.AccountInfoData;
import com.telletia.infra.protocol.dataobjects.ButtonGenData;
import com.telletia.infra.protocol.dataobjects.DataObject;
import com.telletia.infra.protocol.dataobjects.DataObjectList;
import com.telletia.infra.protocol.dataobjects.DownloadGameData;
import com.telletia.infra.protocol.dataobjects.InternalInfoData;
import com.telletia.infra.protocol.dataobjects.ServerSavedData;
import com.telletia.infra.screens.IApplicationActivity;
import com.telletia.infra.ui.components.PopUpData;
import com.telletia.infra.utils.DataStoredGenManager;
import com.telletia.infra.utils.MyLog;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Abstract base that acts as screen, protocol listener and HTTP listener at once, so the API and
 * the HTTP connector call back into the same instance.
 */
public abstract class ApplicationListActivity extends ListActivity implements IApplicationActivity, IProtocolListener, IHttpDataListener
{
	/**
	 * True from onPause until the next onResume; while set, the handler shows no dialog and defers
	 * loading requests.
	 */
	private boolean					isStopped					= false;
	
	protected Handler				mActivityHandler;
	/**
	 * Set through setGameLoading; while true, the next TABLE_INFO object opens GameActivity and
	 * clears the flag.
	 */
	protected boolean				requestTable;
	/**
	 * Dialog of the current queue head, or null. It is kept while hidden during a pause so
	 * onResume can show it again.
	 */
	private Dialog					popup;
	protected ProgressDialog		mProgressDialog;
	
	/**
	 * Set when a loading request reaches the handler while stopped; onResume replays it once and
	 * then clears it.
	 */
	boolean							shouldStartLoadingOnResume	= false;
	
	
	/**
	 * Always this activity; lets the handler and the listeners pass the activity without
	 * qualifying this.
	 */
	Activity						mActivity;
	
	/**
	 * FIFO of pending popups; element 0 is the one shown or waiting for its text download, and it
	 * stays queued until its button is pressed.
	 */
	Vector<PopUpData>		popupQueue;

	/**
	 * Serves both as the HTTP data id and as the extra key under which the PopUpData travels with
	 * the request.
	 */
	protected static final String	HTTP_DATA_TYPE_TEXT	= "Text";
	/**
	 * Extra key for the timeout Timer, so the HTTP response can cancel the timer of its own popup.
	 */
	private static final String		HTTP_EXTRA_TIMER	= "Timer";
	/**
	 * Left null in this class; the handler skips the label update while it is null.
	 */
	TextView messageDataLabel;
	
	/**
	 * Finishes at once when the intent carries FLAG_TO_FINISH; otherwise initialises the
	 * stored-data DB before the screen is used.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mActivity = this;

		//remember the current activity
		AppGenManager.currentActivity = this;

		//init popup queue 
		popupQueue = new Vector<PopUpData>();
		
		// A Handler created here binds to the looper of the thread running onCreate, the main
		// thread, so every message is handled there.
		mActivityHandler = new ActivityHandler();
		
		
			if (!checkIntentFinishFlag(getIntent()))
			{
				checkDataInit();
			}
		
	}
	
	
	@Override
	protected void onResume()
	{
		super.onResume();

		// Run on every resume because onPause unsubscribes from the API; popups and loading
		// messages arriving in between are not delivered to this screen.
		setBackScreenButton();
		setMessageDataLabel();
		AppManager.getInstance().getApi().subscribeListener(this);

		//remember the current activity
		AppGenManager.currentActivity = this;
		
	    isStopped = false;
	    
		// A popup hidden by onPause is shown again; otherwise a queue filled while stopped is
		// started.
		if (popup != null)
		{
			popup.show();
		}
		else
		{
			if (!popupQueue.isEmpty())
			{
				mActivityHandler.sendEmptyMessage(ApplicationActivity.HANDLER_MSG_SHOW_POPUP);
			}
		}

		// A loading request that arrived while stopped is replayed here. HANDLER_MSG_STOP_LOADING
		// clears the flag if loading was stopped in between.
		if (shouldStartLoadingOnResume)
		{
			startLoading(null);
		}
		
		shouldStartLoadingOnResume = false;
		
		HttpDataConnector.getInstance().changeConnectorState();
		
	}
	
	/**
	 * When finishing, the spinner and every popup are dismissed for good. When only pausing, they
	 * are hidden, so onResume can bring back the same dialog.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();

		AppManager.getInstance().getApi().unSubscribeListener(this);

		isStopped = true;
		
	    if (this.isFinishing())
	    {
	    	if (mProgressDialog != null)
	    	{
	    		mProgressDialog.dismiss();
	    		mProgressDialog =null;
	    		
	    	}
	    	dismissAllPopups();		
	    }
	    else
	    {
	    	stopLoading();

	    	if (popup != null)
			{
				popup.hide();
			}
	    }
		
	}
	
	/**
	 * Protocol data is turned off only if no other activity has taken currentActivity before this
	 * one stops. A new screen sets currentActivity in its onCreate and onResume, which keeps the
	 * protocol active across screen changes.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();

		if(AppGenManager.currentActivity != this)
		{
			MyLog.printLog(this, "a new Activity is on");
		}
		else
		{
			AppManager.getInstance().getApi().setActivateProtocolData(false);
		}
		
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// A relaunch that carries the finish flag closes this instance instead of reusing it.
		checkIntentFinishFlag(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		//handle callback by facebook 
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the results on to the API's Facebook object so its login flow can complete.
		AppManager.getInstance().getApi().getFacebook().authorizeCallback(requestCode, resultCode, data);
	}
	
	//-------------------------------------------------------------------------		
	private boolean checkIntentFinishFlag(Intent intent)
	{
		// Returns true when finish() was called, so the caller can skip its remaining setup.
		boolean result = false;
		boolean isFinish = intent.getBooleanExtra(ApplicationActivity.FLAG_TO_FINISH, false);
		if (isFinish)
		{
			MyLog.printLog(this, "onCreate FLAG_TO_FINISH");
			result = true;
			this.finish();
		}
		return result;
	}
	
	/////////////////////////////////////////////////////////////////////////////
	
	protected void checkDataInit()
	{
		// Uses the application context; a failed init is only logged and the screen keeps running.
		if (!AppManager.getInstance().getDB().init(getApplicationContext()) )
		{
			MyLog.printLog(this,"can't crete DataStoredManager DB!!!!!!!");
		}
	}


	protected void setBackScreenButton()
	{
			
		// Layouts without BackBtnTop get no back button; findViewById returns null for them.
		Button backBtn = (Button) findViewById(R.id.BackBtnTop);
		if (backBtn != null)
		{
			backBtn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					finish();
				}
			});
		}
	}
	
	/**
	 * Empty hook run on each onResume.
	 */
	protected void setMessageDataLabel()
	{
		
	}
	
	/////////////////////////////////////////////////////////////////////////////
	@Override
	public void startRequest(boolean isSyncronic)
	{
		// Only synchronous requests show the spinner; asynchronous ones show nothing.
		if (isSyncronic)
		{
			startLoading(null);
		}
	}
	
	@Override
	public void stopRequest()
	{
		stopLoading();
	}
	
	@Override
	public void startLoading(String message)
	{	
		// A null message becomes the translated LOADING_DIALOG_TEXT, which the handler sets on the
		// progress dialog.
		Message msg = new Message();
		msg.obj = (message != null) ? message : AppManager.getInstance().getDB().getTranslation("LOADING_DIALOG_TEXT") ;
		msg.what = ApplicationActivity.HANDLER_MSG_START_LOADING;

		mActivityHandler.sendMessage(msg);
	}
	
	@Override
	public void stopLoading()
	{
		mActivityHandler.sendEmptyMessage(ApplicationActivity.HANDLER_MSG_STOP_LOADING);
	}
	
	@Override
	public void setGameLoading(boolean isLoading)
	{
		requestTable = isLoading;
	}
	
	/////////////////////////////////////////////////////////////////////////////
	@Override
	public void showPopUp(String title, String message, String textFromUrl, String btnPositive, Action actPositive, String btnNegative, Action actNegative)
	{
		// Type 0 takes the AlertDialog path of executeShowPopUp.
		showPopUp(title, message, textFromUrl, btnPositive, actPositive, btnNegative, actNegative, 0);
	}
	
	public void showPopUp(String title, String message, String textFromUrl, String btnPositive, Action actPositive, String btnNegative, Action actNegative, int popUpType)
	{
		// Both wrappers run the caller's action first and then advance the queue. They share one
		// ShowNextPopUp, so either button removes exactly this popup.
		final Action showNextPopUp = new ShowNextPopUp();
		Action positive = new Action(false)
		{
			@Override
			protected boolean runAction()
			{
				if (actPositive != null)
				{
					actPositive.activate();
				}
				showNextPopUp.activate();
				return false;
			}
		};
		
		Action negative = new Action(false)
		{
			@Override
			protected boolean runAction()
			{
				if (actNegative != null)
				{
					actNegative.activate();
				}
				showNextPopUp.activate();
				return false;
			}
		};
		
		String positiveLabel;
		// With no labels at all, an OK button is added. A non-cancelable AlertDialog without
		// buttons could not be closed. If only the negative label is given, no positive button
		// appears.
		if (btnPositive == null && btnNegative == null)
		{
			positiveLabel = AppManager.getInstance().getDB().getTranslation("BUTTON_OK");
		}
		else
		{
			positiveLabel = btnPositive;
		}
		
		PopUpData rpcPopup = new PopUpData(title, message, textFromUrl, positiveLabel, positive, btnNegative, negative, popUpType);

		// The popup is handed to the handler instead of being queued here, so popupQueue changes
		// only on the handler's thread.
		Message msg = new Message();
		msg.what = ApplicationActivity.HANDLER_MSG_DISPATCH_POPUP;
		msg.obj = rpcPopup;
		mActivityHandler.sendMessage(msg);
	}
	
	/**
	 * Runs after the button's own action and advances the queue by one popup.
	 */
	private class ShowNextPopUp extends Action
	{
		public ShowNextPopUp()
		{
			super(false);
		}
		
		@Override
		protected boolean runAction()
		{
			// Removes the head, which is the popup just answered, and drops its dialog, then asks
			// the handler for the new head.
			popup = null;
			if(!popupQueue.isEmpty())
			{
				popupQueue.removeElementAt(0);
				mActivityHandler.sendEmptyMessage(ApplicationActivity.HANDLER_MSG_SHOW_POPUP);
			}
			
			return false;
		}
	}

	/**
	 * Builds and shows the dialog for the queue head. The handler calls it only for a downloaded
	 * head that was not shown yet and while not stopped.
	 */
	private void executeShowPopUp(final PopUpData popupData)
	{
		//set an information that this popup was already shown
		popupData.wasShown = true;

		//type 1 is the congratulations popup
		if (popupData.popupType == 1)
		{
			// Type 1 gets CongratsPopupDialog built from the whole PopUpData; every other type,
			// including 0, gets an AlertDialog.
			popup = new CongratsPopupDialog(this, popupData);
			popup.show();
		}
		else
		{
			AlertDialog.Builder popupBuilder = new AlertDialog.Builder(this);
			
			if (popupData.popUpTitle != null)
			{
				popupBuilder.setTitle(popupData.popUpTitle);
			}
			
			if (popupData.popUpMessage != null)
			{
				
				// The message goes into custom_dialog with web URLs turned into spans.
				// LinkMovementMethod is what lets a tap on a span open the link.
				View view = View.inflate(this, R.layout.custom_dialog, null);
		        TextView tvMessage = (TextView) view.findViewById(R.id.message);
		        
		    	SpannableString spanText = new SpannableString(popupData.popUpMessage);
		        Linkify.addLinks(spanText, Linkify.WEB_URLS);
		        tvMessage.setText(spanText);
		        tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
		        popupBuilder.setView(view);
			}
			
			// A null label adds no button of that kind. The actions set here are the wrappers from
			// showPopUp, which also advance the queue.
			if (popupData.popUpBtnPositive != null)
			{
				popupBuilder.setPositiveButton(popupData.popUpBtnPositive, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int whichButton)
					{
						if (popupData.popUpActPositive != null)
						{
							popupData.popUpActPositive.activate();
						}
					}
				});
			}
			
			if (popupData.popUpBtnNegative != null)
			{
				popupBuilder.setNegativeButton(popupData.popUpBtnNegative, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int whichButton)
					{
						if (popupData.popUpActNegative != null)
						{
							popupData.popUpActNegative.activate();
						}
					}
				});
			}
			
			//disable cancel action of pressing the back button or touching
			//the area outside dialog
			popupBuilder.setCancelable(false);
			
			try
			{
				// When stopped, the dialog is created but not shown and stays in popup for
				// onResume. A failure is logged instead of ending the screen.
				popup = popupBuilder.create();
				if (!isStopped)
				{
					popup.show();
				}
			}
			catch (Exception e)
			{
				MyLog.printException(this, e);
			}
		}
	}
	
	private void dismissAllPopups()
	{
		// Empties the queue. The current dialog, shown or hidden, is dismissed and the reference
		// dropped.
		popupQueue.setSize(0);

		if (popup != null)
		{
			popup.dismiss();
		}
		popup = null;
	}
	
	
	/////////////////////////////////////////////////////////////////////////////
	public void setInfo(InternalInfoData iid)
	{
		
	}

	/////////////////////////////////////////////////////////////////////////////

	private class ActivityHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			switch (msg.what)
			{
			case ApplicationActivity.HANDLER_MSG_START_LOADING: // show loading dialog
				// While stopped, the request is not shown over a hidden window. It is remembered
				// and replayed by onResume.
				if(!isStopped)
				{
					if (mProgressDialog == null)
					{
						// Created once and reused; setCancelable(true) lets the back key close the
						// spinner.
						mProgressDialog = new ProgressDialog(mActivity);
						mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						mProgressDialog.setCancelable(true);
	
					}
	
					mProgressDialog.show();
	
					if (mProgressDialog != null && msg.obj != null)
					{
						mProgressDialog.setMessage( ((CharSequence)msg.obj) );
					}
				}
				else
				{
					MyLog.printLog(mActivity, "try to open dialog when Activity is no longer shown");
					shouldStartLoadingOnResume = true;
				}
				break;

			case ApplicationActivity.HANDLER_MSG_STOP_LOADING: // hide loading dialog
				// hide() keeps the dialog object, so a later start shows the same instance again.
				if (mProgressDialog != null)
				{
					mProgressDialog.hide();
				}

				shouldStartLoadingOnResume = false;
				
				break;
				
			case ApplicationActivity.HANDLER_MSG_DISPATCH_POPUP: // add popup to queue

				PopUpData popupData = (PopUpData)msg.obj;
				
				//sanity test, shouldn't occur
				if (popupData != null)
				{
					// Checked before adding, so the spinner starts only when this popup becomes
					// the head and waits for its text.
					boolean isEmpty = popupQueue.isEmpty();
					popupQueue.add(popupData);

					if (popupData.popUpTextUrl != null)
					{
						if (isEmpty)
						{
							startLoading(null);
						}
						
						// Marks the popup as pending. The handler will not show it until the
						// response or the timeout sets downloaded to true.
						popupData.downloaded = false;
						HttpDataBundle hdb = new HttpDataBundle();
						hdb.addURL(popupData.popUpTextUrl);
						hdb.addExtra(HTTP_DATA_TYPE_TEXT, popupData);
						// Responses come back to httpDataReceiver of this activity, which reads
						// the PopUpData from the bundle extra.
						hdb.addListener((IHttpDataListener) mActivity);
						hdb.addDataId(ApplicationListActivity.HTTP_DATA_TYPE_TEXT);
						
						// After 5000 ms HttpTimerTask shows the popup with the message it already
						// had. The timer rides in the bundle so a response can cancel it.
						Timer timer = new Timer();
						
						timer.schedule(new HttpTimerTask(popupData), 5000L);
						hdb.addExtra(HTTP_EXTRA_TIMER, timer);
						
						HttpDataConnector.getInstance().send(hdb, true);
					}
					else
					{
						//all of the popup data is already available,
						//start the process of showing the corresponding popup
						mActivityHandler.sendEmptyMessage(ApplicationActivity.HANDLER_MSG_SHOW_POPUP);
					}
				}
				
				break;

			case ApplicationActivity.HANDLER_MSG_SHOW_POPUP: // show next popup in queue
				if (!popupQueue.isEmpty() && !isStopped)
				{
					PopUpData firstPopup = popupQueue.firstElement();
					// wasShown keeps a repeated HANDLER_MSG_SHOW_POPUP from opening the head popup
					// twice. A head still downloading is skipped until its download or timeout
					// posts HANDLER_MSG_SHOW_POPUP again.
					if (!firstPopup.wasShown)
					{
						if (firstPopup.downloaded)
						{
							executeShowPopUp(firstPopup);
						}
					}
				}
				else if (popupQueue.isEmpty())
				{
					// While stopped a hidden popup is kept for onResume to show again.
					MyLog.printLog(this, "no other popups to display, set popup to null");
					popup = null;
				}

				break;

			case ApplicationActivity.HANDLER_MSG_DISMISS_ALL_POPUPS: // clear popup list
				dismissAllPopups();
				break;

			// The text is read from the message's data bundle under HANDLER_KEY_DATA.
			case ApplicationActivity.HANDLER_MSG_MESSAGE_DATA_LABEL: // set message data label
				if(messageDataLabel!=null)
				{
					String sendTime = msg.getData().getString(ApplicationActivity.HANDLER_KEY_DATA); 
					messageDataLabel.setText(sendTime);
				}
				break;
				
			// Opens the API's Facebook connect; the listener's actionFB is empty, so nothing extra
			// runs after connecting.
			case ApplicationActivity.HANDLER_MSG_FB_CONNECT_DIALOG: // facebook connect
				AppManager.getInstance().getApi().fbConnect(mActivity,  new ActivityRequestListener((IApplicationActivity) mActivity, true)
				{
					@Override
					protected void actionFB()
					{
					}
				});
				break;
			}
		}
		
	}


	/**
	 * Handles protocol objects by enum family and returns true for those consumed here. Unknown
	 * types, and TABLE_INFO when no table was requested, return false.
	 */
	@Override
	public boolean dataObjectReceiver(DataObject obj)
	{
		DataStoredManager db = AppManager.getInstance().getDB();
		
		EnumWrapperGen ew = obj.getEWrapper();

		if(ew.getType() == EnumWrapperGen.TYPE_ENUM_INFRA)
		{
			EnumWrapperGen.DataTypes genType = (EnumWrapperGen.DataTypes)ew.getEnum();
			switch(genType)
			{
			case SERVER_ERROR:
				
				// Posted before showPopUp posts its own dispatch message, so the handler clears
				// the old popups first and the error popup survives.
				mActivityHandler.sendEmptyMessage(ApplicationActivity.HANDLER_MSG_DISMISS_ALL_POPUPS);
				
				ServerErrorData sed = (ServerErrorData) obj;

				MyLog.printLog(this, genType + "!!!!");

				ButtonGenData bt1 = null;
				ButtonGenData bt2 = null;
				
				// Exit button shared by the ASSOCIATE and RELOGIN cases.
				ButtonData btnExit = new ButtonData(ButtonGenData.ButtonActions.EXIT, db.getTranslation("BUTTON_EXIT"), null);
				
				switch (sed.code)
				{
				case ASSOCIATE:
				
					MyLog.printLog(this, "ASSOCIATE error status message receivied!!!");

					bt1 = new ButtonData(ButtonGenData.ButtonActions.SCREEN, db.getTranslation("LOGIN"), Integer.toString(ButtonGenData.SCREEN_TYPE_ASSOCIATE));
					bt2 = btnExit;
					break;

				case RELOGIN:
					bt1 = btnExit;
					break;

				// Outside MainMenuActivity this offers an OK that closes the screen. In
				// MainMenuActivity the break is skipped and the server's own buttons apply.
				case UNSUPPORTED:
					if(!(mActivity instanceof MainMenuActivity))
					{
						bt1 = new ButtonData(ButtonGenData.ButtonActions.CLOSE_SCREEN, db.getTranslation("BUTTON_OK"), null);
						break;
					}
				default:

					// Only the first two server buttons are used: with three buttons, bt1 is
					// buttons[0], bt2 is buttons[1] and buttons[2] is ignored.
					if (sed.buttons != null)
					{
						for (int i = 0; i < sed.buttons.length; i++)
						{
							switch (i)
							{
							case 0:
								bt1 = sed.buttons[i];
								break;
							case 1:
								bt2 = sed.buttons[i];
								break;

							}
						}
					}
					break;

				}

				// Without bt1 the label falls back to translated OK with no extra action; without
				// bt2 no negative button is built.
				showPopUp(sed.title, sed.message, sed.url, (bt1 != null) ? bt1.text : db.getTranslation("BUTTON_OK"), (bt1 != null) ? bt1.getAction(this, AppManager.getInstance()) : null, (bt2 != null) ? bt2.text : null,
						(bt2 != null) ? bt2.getAction(this, AppManager.getInstance()) : null);
				
				return true;

			case SERVER_POPUP:
				
				ServerPopupData spd = (ServerPopupData) obj;

				ButtonGenData popupBt1 = null;
				ButtonGenData popupBt2 = null;
				
				if (spd.buttons != null)
				{
					for (int i = 0; i < spd.buttons.length; i++)
					{
						switch (i)
						{
						case 0:
							popupBt1 = spd.buttons[i];
							break;
						case 1:
							popupBt2 = spd.buttons[i];
							break;

						}
					}
				}

				// With no server buttons both labels are null, and showPopUp adds an OK. popupType
				// comes from the server, so type 1 gives the congratulations dialog.
				showPopUp(spd.title, spd.text, spd.url, (popupBt1 != null) ? popupBt1.text : null, (popupBt1 != null) ? popupBt1.getAction(this, AppManager.getInstance()) : null, (popupBt2 != null) ? popupBt2.text : null,
						(popupBt2 != null) ? popupBt2.getAction(this, AppManager.getInstance()) : null, spd.popupType);
				
				return true;
			case SERVER_SAVED_DATA:

				StringProtocol st = ((ServerSavedData) obj).savedData;

				// A saved TableId asks the API for that table and sets requestTable, so the
				// TABLE_INFO reply opens the game screen.
				String tableId = st.get("TableId");
				
				if (tableId != null)
				{
					AppManager.getInstance().getApi().getTable(tableId, true);
					setGameLoading(true);
				}
				
				return true;

			// Consumed with no action.
			case PONG:
				return true;

			case INTERNAL_INFO_DATA:
				InternalInfoData iid = (InternalInfoData) obj;
				setInfo(iid);
				return true;
			
			case FB_API_CONNECT:
				mActivityHandler.sendEmptyMessage(ApplicationActivity.HANDLER_MSG_FB_CONNECT_DIALOG);
				return true;
				
			case LIST_GAME_DOWNLOADS:
				checkGameDownloads((DownloadGameData[]) ((DataObjectList) obj).list);
				return true;
				
			case ACCOUNT_INFO:
				AccountInfoData aid = (AccountInfoData) obj;
				db.setAccountInfoData(aid);
				return true;
				
			case ACCOUNT_BALANCE_UPDATE:
				AccountBalanceUpdateData abud = (AccountBalanceUpdateData) obj; 
				db.updateAccountBalance(abud);
				return true;
				
			default:
				break;
			}

		}
		else if(ew.getType() == EnumWrapperGen.TYPE_ENUM_GAME)
		{
			EnumWrapper.DataTypes gameType = (EnumWrapper.DataTypes)obj.getEWrapper().getEnum();
			switch(gameType)
			{
			case TABLE_INFO:
				
				// Only a table this screen asked for is taken; the flag is cleared first, so a
				// second TABLE_INFO returns false.
				if (requestTable)
				{
					setGameLoading(false);

					Intent intent = new Intent(this, GameActivity.class);

					intent.putExtra("app_mode", 1);

					// The intent and the received table object go to AppManager.setActivity, which
					// starts GameActivity.
					AppManager.getInstance().setActivity(this , intent, this, obj, false);
					
					return true;
				}
				else
				{
					return false;
				}
			default:
				break;
			}

		}
		
		return false;
	}


	/**
	 * Stops the spinner, clears the table request and all popups, then queues one untitled popup
	 * with the message. Exit is always the second button; the first depends on the code.
	 */
	@Override
	public void protocolProblem(String message, int code)
	{
		stopLoading();
		setGameLoading(false);
		mActivityHandler.sendEmptyMessage(ApplicationActivity.HANDLER_MSG_DISMISS_ALL_POPUPS);
		
		DataStoredManager db = AppManager.getInstance().getDB();

		// Read here only for the log line; the cases below read the status again.
		DataStoredGenManager.LoginDetailesStatus loginDetailesStatus = db.getLoginDetailes().getDetailesStatus();
		
		MyLog.printLog(this, "protocolProblem code = " + code + "    loginDetailesStatus = " + loginDetailesStatus);
		
		ButtonData bt1 = null;
		ButtonData bt2 = new ButtonData(ButtonGenData.ButtonActions.EXIT, db.getTranslation("BUTTON_EXIT"), null);
		
		switch (code)
		{
		case PROTOCOL_PROBLEM_LOGIN:

			MyLog.printLog(this, "login error status message receivied!!!");

			bt1 = new ButtonData(ButtonGenData.ButtonActions.SCREEN, db.getTranslation("LOGIN"), Integer.toString(ButtonGenData.SCREEN_TYPE_LOGIN));
			break;

		case PROTOCOL_PROBLEM_FACEBOOK_LOGIN:
			bt1 = new ButtonData(ButtonGenData.ButtonActions.SCREEN, db.getTranslation("LOGIN"), Integer.toString(ButtonGenData.SCREEN_TYPE_LOGIN_OPTIONS));
			break;

		case PROTOCOL_PROBLEM_RESEND:
			// Resend is offered only when stored login details exist; otherwise Exit is the only
			// button.
			if (db.getLoginDetailes().getDetailesStatus() != DataStoredGenManager.LoginDetailesStatus.NONE)
			{
				bt1 = new ButtonData(new Action(false)
				{
					@Override
					protected boolean runAction()
					{
						AppManager.getInstance().getApi().resendLast();
						return false;
					}
				}, db.getTranslation("BUTTON_RE_SEND"), Integer.toString(1));
			}
			break;
		
		default:

			// Any other code offers a reconnect through startAPI when login details exist.
			if (db.getLoginDetailes().getDetailesStatus() != DataStoredGenManager.LoginDetailesStatus.NONE)
			{
				bt1 = new ButtonData(new Action(false)
				{
					@Override
					protected boolean runAction()
					{
						AppManager.getInstance().getApi().startAPI(2);
						return false;
					}
				}, db.getTranslation("BUTTON_RE_CONNECT"), null);
			}
			break;


		}

		
		// With bt1 null the positive label is null while Exit is set, so showPopUp adds no OK and
		// the popup shows Exit only.
		showPopUp(null, message, null, (bt1 != null) ? bt1.text : null, (bt1 != null) ? bt1.getAction(this, AppManager.getInstance()) : null, (bt2 != null) ? bt2.text : null,
				(bt2 != null) ? bt2.getAction(this, AppManager.getInstance()) : null);
		
	}

	/**
	 * Timeout for a popup's text download, run on the Timer's own thread after 5 seconds.
	 */
	private class HttpTimerTask extends TimerTask
	{
		PopUpData popupData;
		
		public HttpTimerTask(PopUpData popupData)
		{
			this.popupData = popupData;
		}
		
		@Override
		public void run()
		{
			stopLoading();

			// Takes the same lock as the synchronized httpDataReceiver. A response after the
			// timeout therefore sees downloaded as true and is dropped.
			synchronized (ApplicationListActivity.this)
			{
				popupData.downloaded = true;
			}
			
			// The head is then shown with the message it had before the download.
			mActivityHandler.sendEmptyMessage(ApplicationActivity.HANDLER_MSG_SHOW_POPUP);
		}
		
	}

	/**
	 * getPackageInfo throws NameNotFoundException for an app that is not installed. Installed
	 * games are reported with isExists true; missing ones only when notifyAnyway is set. The list
	 * is sent even when empty.
	 */
	private void checkGameDownloads(DownloadGameData[] checkDownloadGames)
	{
		PackageManager pm = mActivity.getPackageManager();
		
		ArrayList<DownloadGameData>  gamesForNotify = new ArrayList<DownloadGameData>();
		
		for (DownloadGameData downloadGameData : checkDownloadGames)
		{
			try {
				pm.getPackageInfo(downloadGameData.applicationId, 0);

				downloadGameData.isExists = true;
				
				gamesForNotify.add(downloadGameData);
				
			} catch (PackageManager.NameNotFoundException e) {
				if(downloadGameData.notifyAnyway)
				{
					downloadGameData.isExists = false;
					gamesForNotify.add(downloadGameData);
				}
			}
		}
		

		AppManager.getInstance().getApi().downloadGamesStatus(gamesForNotify);
		
	}


	/**
	 * Synchronized against HttpTimerTask, so only one of them marks the popup as downloaded.
	 */
	@Override
	public synchronized void httpDataReceiver(DataInputStream dis, HttpDataBundle data)
	{
		
		if(HTTP_DATA_TYPE_TEXT.equals(data.getDataId()))
		{
			PopUpData popupData = (PopUpData)data.getExtra(HTTP_DATA_TYPE_TEXT);
			// If the timer already fired, the popup was shown with its old message and this
			// response is ignored.
			if (!popupData.downloaded)
			{
				try
				{
					byte[] buffer = new byte[dis.available()];
					dis.read(buffer);
					// The bytes are decoded with the platform default charset.
					String text = new String(buffer);
				
					// Only this popup's own timer is cancelled.
					((Timer) data.getExtra(HTTP_EXTRA_TIMER)).cancel();
					
					// The downloaded text replaces the message before the show request is posted,
					// so the dialog shows the fetched text.
					popupData.popUpMessage = text;
					popupData.downloaded = true;

					mActivityHandler.sendEmptyMessage(ApplicationActivity.HANDLER_MSG_SHOW_POPUP);
					
					stopLoading();
					
				} catch (Exception e)
				{
					// If reading fails before the timer is cancelled, the timer still fires and
					// shows the popup with its original message.
					MyLog.printException(this, e);
				}
			}

		}
	
	}

}
