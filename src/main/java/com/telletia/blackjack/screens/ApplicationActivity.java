/*
 * Base Android activity that routes server protocol objects, protocol failures and downloaded
 * popup text into loading spinners and a queue of modal popups. Callers on any thread post
 * messages to ActivityHandler, which runs on the thread that created the activity and alone
 * changes the queue, the current dialog and the progress dialog. Each queued popup's buttons first
 * run the caller's action and then ShowNextPopUp, which drops the queue head and asks for the
 * next, so popups appear one at a time in arrival order. The lifecycle methods subscribe and
 * unsubscribe the protocol listener, and they hide, re-show or dismiss dialogs according to the
 * isStopped flag. A popup with a text URL waits until the download arrives or a 5-second timer
 * gives up, whichever comes first.
 */
package com.telletia.blackjack.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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

public abstract class ApplicationActivity extends Activity implements IApplicationActivity,IProtocolListener,IHttpDataListener {
	/**
	 * Boolean Intent extra; when true the activity finishes as soon as it receives the Intent, in
	 * onCreate or onNewIntent.
	 */
	public static final String FLAG_TO_FINISH = "Finish";
	/**
	 * Message codes handled by ActivityHandler; every UI change below is routed through one of
	 * them.
	 */
	public static final int HANDLER_MSG_STOP_LOADING = 0;
	public static final int HANDLER_MSG_START_LOADING = 1;
	public static final int HANDLER_MSG_DISPATCH_POPUP = 2;
	public static final int HANDLER_MSG_SHOW_POPUP = 3;
	public static final int HANDLER_MSG_DISMISS_ALL_POPUPS = 4;
	public static final int HANDLER_MSG_MESSAGE_DATA_LABEL = 5;
	public static final int HANDLER_MSG_FB_CONNECT_DIALOG = 6;
	public static final int DIALOG_PROGRESS = 1;
	
	/**
	 * Bundle key read by the HANDLER_MSG_MESSAGE_DATA_LABEL case for the label text.
	 */
	public static final String HANDLER_KEY_DATA = "data";
	
	/**
	 * Used both as the HttpDataBundle data id and as the extra key holding the PopUpData, so
	 * httpDataReceiver can recognise popup-text responses.
	 */
	protected static final String HTTP_DATA_TYPE_TEXT = "Text";
	private static final String HTTP_EXTRA_TIMER = "Timer";
	
	protected Handler mActivityHandler;
	protected ProgressDialog mProgressDialog;
	/**
	 * Dialog for the queue head; it is null when nothing is shown and kept while hidden so
	 * onResume can show it again.
	 */
	private Dialog popup;
	/**
	 * FIFO of pending popups; element 0 is the one being shown or awaiting its text, and it is
	 * removed only by ShowNextPopUp.
	 */
	Vector <PopUpData> popupQueue;
	/**
	 * Set when a table was requested, so that only the following TABLE_INFO opens GameActivity.
	 */
	protected boolean requestTable;
	Activity mActivity;
	/**
	 * True between onPause and onResume; while set, the handler defers the loading spinner and
	 * holds back new popups.
	 */
	private boolean isStopped = false;
	/**
	 * Records a loading request that arrived while stopped, so onResume can replay it.
	 */
	boolean shouldStartLoadingOnResume = false;
	TextView messageDataLabel;
	Timer httpTimer;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is created here, on the thread running onCreate, so every posted message is
        // handled on that thread.
        mActivity=this;
        AppGenManager.currentActivity=this;
        popupQueue = new Vector<PopUpData>();
        mActivityHandler = new ActivityHandler();
        
        
        //make sure Intent is not meant to finish data
        if(!checkIntentFinishFlag(getIntent()))
        	checkDataInit();
        
    }
    
	@Override
    protected void onResume() {
    	super.onResume();
    	setBackScreenButton();
    	setMessageDataLabel();
        AppManager.getInstance().getApi().subscribeListener(this);
        AppGenManager.currentActivity=this;
        isStopped=false;
        // A popup hidden in onPause is shown again; otherwise pending queue entries that were held
        // back while stopped are requested.
        if(popup!=null)
            popup.show();
        else if(!popupQueue.isEmpty())
        	mActivityHandler.sendEmptyMessage(HANDLER_MSG_SHOW_POPUP);
        if(shouldStartLoadingOnResume)
        	startLoading(null);
        // Cleared unconditionally so a deferred spinner is replayed at most once.
        shouldStartLoadingOnResume=false;
        HttpDataConnector.getInstance().changeConnectorState();
    }
    
    
    @Override
  	protected void onPause() {
    	super.onPause();
    	AppManager.getInstance().getApi().unSubscribeListener(this);
    	isStopped=true;
    	// When finishing, dialogs are dismissed for good and the queue dropped; on a plain pause
    	// they are only hidden and the queue is kept for onResume.
    	if(isFinishing()){
    		if(mProgressDialog!=null){
    			mProgressDialog.dismiss();
    			mProgressDialog=null;
    		}
    		dismissAllPopups();
    	}
    	else{
    		stopLoading();
    		if(popup!=null){
    			popup.hide();
    		}
    	}
    }
    
    @Override
   	protected void onStop() {
       	super.onStop();
       	// Protocol data is deactivated only if no other activity has taken over as current since
       	// this one was paused.
       	if(AppGenManager.currentActivity!=this)
       		MyLog.printLog(this, "a new Activity is on");
       	else
       		AppManager.getInstance().getApi().setActivateProtocolData(false);
    }
   	
    
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	//make sure Intent is meant to finish data
        checkIntentFinishFlag(intent);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the Facebook client so login flows started from this activity can
        // complete.
        AppManager.getInstance().getApi().getFacebook().authorizeCallback(requestCode, resultCode, data);
    }
    
    
    /**
     * Returns true when the finish extra is present, after calling finish(); a missing extra
     * counts as false.
     */
    private boolean checkIntentFinishFlag(Intent intent){
    	boolean isFinish=intent.getBooleanExtra(FLAG_TO_FINISH, false);
        if(isFinish){
        	MyLog.printLog(this,"onCreate FLAG_TO_FINISH");
        	this.finish();
        }
        return isFinish;
    }
    
    protected void checkDataInit(){
    	if(!AppManager.getInstance().getDB().init(getApplicationContext()))
    		MyLog.printLog(this, "can't crete DataStoredManager DB!!!!!!!");
    }
    
    /**
     * Sets a listener on the back button if it exists.
     */
	protected void setBackScreenButton(){
    	Button backBtn=(Button)findViewById(R.id.BackBtnTop);
    	if(backBtn!=null)
    		backBtn.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				finish();
    			}
    		});
    }
    
    /**
     * Empty here; subclasses can override it to bind messageDataLabel, which the handler then
     * updates.
     */
    protected void setMessageDataLabel() {
		
	}

	
	@Override
	public void startRequest(boolean isSyncronic) {
		// Only synchronous requests show the spinner; asynchronous ones run without it.
		if(isSyncronic)
			startLoading(null);		
	}

	@Override
	public void stopRequest() {
		stopLoading();
	}
    
	@Override
	public void startLoading(final String message){
		Message msg=new Message();
		// A null message falls back to the translated default loading text.
		msg.obj=(message!=null)?message:AppManager.getInstance().getDB().getTranslation("LOADING_DIALOG_TEXT");
		msg.what=HANDLER_MSG_START_LOADING;
		mActivityHandler.sendMessage(msg);
	}
	
	@Override
	public void stopLoading(){
		mActivityHandler.sendEmptyMessage(HANDLER_MSG_STOP_LOADING);
	}
	
	@Override
	public void setGameLoading(boolean isLoading){
		requestTable=isLoading;
	}
	
	@Override
	public void showPopUp(String title,String message,String textFromUrl,String btnPositive, Action actPositive, String btnNegative, Action actNegative){
		showPopUp(title, message, textFromUrl, btnPositive, actPositive, btnNegative, actNegative, 0);
	}
	
	/**
	 * popUpType 1 selects CongratsPopupDialog in executeShowPopUp; any other value gives a
	 * standard alert. Both button actions are wrapped so that, after the caller's action runs, the
	 * queue moves on even when that action is null.
	 */
	public void showPopUp(String title,String message,String textFromUrl,String btnPositive, final Action actPositive, String btnNegative, final Action actNegative, final int popUpType){
		final ShowNextPopUp showNextPopUp=new ShowNextPopUp();
		Action positive=new Action(false){
			@Override
			protected boolean runAction() {
				if(actPositive!=null)
					actPositive.activate();
				showNextPopUp.activate();
				return false;
			}
		};
		Action negative=new Action(false){
			@Override
			protected boolean runAction() {
				if(actNegative!=null)
					actNegative.activate();
				showNextPopUp.activate();
				return false;
			}
		};
		
		// A popup with no buttons still gets an OK button, because without one a non-cancelable
		// alert could never be closed and the queue would stall.
		if(btnPositive==null&&btnNegative==null)
			btnPositive=AppManager.getInstance().getDB().getTranslation("BUTTON_OK");
		
		
		final PopUpData rpcPopup=new PopUpData(title, message,textFromUrl,
				btnPositive,positive,
				btnNegative,negative,
				popUpType);
		
		// Queueing is done on the handler thread, so this method may be called from any thread.
		Message msg=new Message();
		msg.what=HANDLER_MSG_DISPATCH_POPUP;
		msg.obj=rpcPopup;
		mActivityHandler.sendMessage(msg);
	}
	
	private void executeShowPopUp(final PopUpData popupData){
		// Marked before showing so that repeated SHOW_POPUP messages do not build a second dialog
		// for the same head.
		popupData.wasShown=true;

		if (popupData.popupType == 1) {
			// This branch shows the dialog even while stopped; the alert branch below checks
			// isStopped.
			popup= new CongratsPopupDialog(this, popupData);
			popup.show();
		} else {

			AlertDialog.Builder popupBuilder = new AlertDialog.Builder(this);

			if (popupData.popUpTitle != null) {
				popupBuilder.setTitle(popupData.popUpTitle);
			}

			if (popupData.popUpMessage != null) {

				View view = View.inflate(this, R.layout.custom_dialog, null);
				TextView tvMessage = (TextView) view.findViewById(R.id.message);

				SpannableString spanText = new SpannableString(
						popupData.popUpMessage);

				// Turns web URLs in the message into clickable links; LinkMovementMethod below
				// makes them respond to taps.
				Linkify.addLinks(spanText, Linkify.WEB_URLS);

				tvMessage.setText(spanText);
				tvMessage.setMovementMethod(LinkMovementMethod.getInstance());

				popupBuilder.setView(view);
			}

			if (popupData.popUpBtnPositive != null) {
				popupBuilder.setPositiveButton(popupData.popUpBtnPositive,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								if (popupData.popUpActPositive != null)
									popupData.popUpActPositive.activate();
							}
						});
			}
			
			if (popupData.popUpBtnNegative != null) {
				popupBuilder.setNegativeButton(popupData.popUpBtnNegative,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								if (popupData.popUpActNegative != null)
									popupData.popUpActNegative.activate();
							}
						});
			}
			// Not cancelable, so the dialog closes only through a button, whose wrapped action
			// always advances the queue.
			popupBuilder.setCancelable(false);
			try {
				popup = popupBuilder.create();

				// While stopped the dialog is built and kept in popup but left unshown; onResume
				// shows it.
				if (!isStopped)
					popup.show();
			} catch (Exception e) {
				MyLog.printException(this,e);
			}
		} 
	}
	/**
	 * Clears the queue as well as the dialog, shown or hidden, so any pending popups are dropped.
	 */
	private void dismissAllPopups() {
		popupQueue.setSize(0);
		if(popup!=null){
			popup.dismiss();
		}
		popup=null;
	}
	
	/**
	 * Returns true when the object was handled here and false to leave it to other listeners.
	 * Infrastructure and game data types come from two enum families, told apart by the wrapper's
	 * type.
	 */
	@Override
	public boolean dataObjectReceiver(DataObject obj) {
		DataStoredManager db = AppManager.getInstance().getDB();
		EnumWrapperGen ew=obj.getEWrapper();
		if(ew.getType()==EnumWrapperGen.TYPE_ENUM_INFRA){
			EnumWrapperGen.DataTypes genType=(EnumWrapperGen.DataTypes)ew.getEnum();
			switch(genType){
				/**
				 * Shows a pop up guided by the server.
				 * If url is provided, the text will be replaced with the downloaded text.
				 */
				case SERVER_POPUP:{
					ServerPopupData spd=(ServerPopupData) obj;
					ButtonGenData bt1=null;
					ButtonGenData bt2=null;
					
					// Only the first two server buttons are used: with three buttons, bt1 =
					// buttons[0], bt2 = buttons[1] and the third is ignored. With none, showPopUp
					// adds a default OK button.
					if(spd.buttons!=null){
						for (int i = 0; i < spd.buttons.length; i++) {
							switch (i) {
								case 0:
									bt1=spd.buttons[i];
									break;
								case 1:
									bt2=spd.buttons[i];
									
									break;
								default:
									break;
							}
						}
					}
					
					showPopUp(spd.title, spd.text, spd.url,
							((bt1!=null)?bt1.text:null),
							((bt1!=null)?bt1.getAction(this,AppManager.getInstance()):null),
							((bt2!=null)?bt2.text:null),
							((bt2!=null)?bt2.getAction(this,AppManager.getInstance()):null),
							spd.popupType);
					return true;
				}
				/**
				 * Shows a server error pop up after dismissing all other pop ups.
				 */
				case SERVER_ERROR:{
					// Posted before the error popup is queued; since the handler processes
					// messages in order, earlier popups are cleared and the error popup survives.
					mActivityHandler.sendEmptyMessage(HANDLER_MSG_DISMISS_ALL_POPUPS);
					ServerErrorData sed=(ServerErrorData) obj;
					MyLog.printLog(this, genType+"!!!!");
					ButtonGenData bt1=null;
					ButtonGenData bt2=null;
					
					// Exit button reused by the RELOGIN and ASSOCIATE cases.
					ButtonData btnExit = new ButtonData(ButtonGenData.ButtonActions.EXIT,
							db.getTranslation("BUTTON_EXIT"), null);

					switch(sed.code){
						//Relogin -> exit button.
						case RELOGIN:
							bt1=btnExit;
							break;
						//Unsupported -> OK button closes the screen (except in MainMenuActivity, which uses the server buttons).
						case UNSUPPORTED:
							if(!(mActivity instanceof MainMenuActivity)){
								bt1=new ButtonData(ButtonGenData.ButtonActions.CLOSE_SCREEN,db.getTranslation("BUTTON_OK"), null);
								break;
							}
						default:
							if(sed.buttons!=null){
								for (int i = 0; i < sed.buttons.length; i++) {
									switch (i) {
										case 0:
											bt1=sed.buttons[i];
											break;
										case 1:
											bt2=sed.buttons[i];
											
											break;
										default:
											break;
									}
								}
							}
							break;
						case ASSOCIATE:
							MyLog.printLog(this, "ASSOCIATE error status message receivied!!!");
							bt1=new ButtonData(ButtonGenData.ButtonActions.SCREEN, db.getTranslation("LOGIN"),
									Integer.toString(ButtonGenData.SCREEN_TYPE_ASSOCIATE));
							bt2 = btnExit;
							break;
					}
					
					// When no first button was chosen, an OK label is passed with a null action,
					// which still closes the popup and advances the queue.
					showPopUp(sed.title, sed.message, sed.url,
							((bt1!=null)?bt1.text:db.getTranslation("BUTTON_OK")),
							((bt1!=null)?bt1.getAction(this,AppManager.getInstance()):null),
							((bt2!=null)?bt2.text:null),
							((bt2!=null)?bt2.getAction(this,AppManager.getInstance()):null));
					
					return true;
				}
				case SERVER_SAVED_DATA:{
					// A saved TableId reopens that table; setGameLoading(true) makes the resulting
					// TABLE_INFO open GameActivity.
					StringProtocol st=((ServerSavedData) obj).savedData;
					String tableId=st.get("TableId");
					if(tableId!=null){
						AppManager.getInstance().getApi().getTable(tableId,true);
						setGameLoading(true);
					}
					return true;
				}
				case PONG: //Dummy. Do nothing
					return true;
				
				case INTERNAL_INFO_DATA:
					setInfo((InternalInfoData) obj);
					return true;
					
				case FB_API_CONNECT:
					// The Facebook connect flow is started on the handler thread.
					mActivityHandler.sendEmptyMessage(HANDLER_MSG_FB_CONNECT_DIALOG);
					return true;	
					
				case LIST_GAME_DOWNLOADS:{
					checkGameDownloads((DownloadGameData[]) ((DataObjectList) obj).list);
					return true;
				}	
				
				case ACCOUNT_INFO:
					AccountInfoData aid=(AccountInfoData) obj;
					db.setAccountInfoData(aid);
					return true;
					
				case ACCOUNT_BALANCE_UPDATE:
					AccountBalanceUpdateData abud=(AccountBalanceUpdateData) obj;
					db.updateAccountBalance(abud);
					return true;
				default:
					break;
			}
		}
		else if(ew.getType()==EnumWrapperGen.TYPE_ENUM_GAME){
			EnumWrapper.DataTypes gameType=(EnumWrapper.DataTypes)obj.getEWrapper().getEnum();
			switch(gameType){
				case TABLE_INFO:
					// TABLE_INFO is consumed only after this activity requested a table; otherwise
					// false leaves it to other listeners.
					if(requestTable){
						// The flag is cleared first so a later TABLE_INFO will not open a second
						// GameActivity.
						setGameLoading(false);
						Intent i=new Intent(this, GameActivity.class);
						i.putExtra("app_mode", 1);
						AppManager.getInstance().setActivity(this, i, this,obj, false);
						return true;
					}
					else{
						return false;
					}
				default:
					break;
			}
		}
		return false;
	}

	@Override
	public void protocolProblem(String message, int code) {
		stopLoading();
		setGameLoading(false);
		mActivityHandler.sendEmptyMessage(HANDLER_MSG_DISMISS_ALL_POPUPS);
		DataStoredManager db=AppManager.getInstance().getDB();
		DataStoredGenManager.LoginDetailesStatus loginDetailesStatus=db.getLoginDetailes().getDetailesStatus();
		MyLog.printLog(this,"protocolProblem code = "+code+"    loginDetailesStatus = "+loginDetailesStatus);
		ButtonData bt1=null;
		ButtonData bt2=new ButtonData(ButtonGenData.ButtonActions.EXIT, db.getTranslation("BUTTON_EXIT"), null);
		switch(code){
			case PROTOCOL_PROBLEM_RESEND:
				// Resend is offered only when login details are stored, status other than NONE;
				// otherwise only Exit appears.
				if(db.getLoginDetailes().getDetailesStatus()!=DataStoredGenManager.LoginDetailesStatus.NONE){
					bt1=new ButtonData(new Action(false) {
	
						@Override
						protected boolean runAction() {
							AppManager.getInstance().getApi().resendLast();
							return false;
						}
					}, db.getTranslation("BUTTON_RE_SEND"),Integer.toString(1));
				}
				
				break;
			case PROTOCOL_PROBLEM_LOGIN:
				MyLog.printLog(this, "login error status message receivied!!!");
				bt1=new ButtonData(ButtonGenData.ButtonActions.SCREEN, db.getTranslation("LOGIN"), Integer.toString(ButtonGenData.SCREEN_TYPE_LOGIN));
				break;
			case PROTOCOL_PROBLEM_FACEBOOK_LOGIN:
				bt1=new ButtonData(ButtonGenData.ButtonActions.SCREEN, db.getTranslation("LOGIN"), Integer.toString(ButtonGenData.SCREEN_TYPE_LOGIN_OPTIONS));
				break;			
			default:
				// Other codes offer a reconnect, again only when login details are stored.
				if(db.getLoginDetailes().getDetailesStatus()!=DataStoredGenManager.LoginDetailesStatus.NONE){
					bt1=new ButtonData(new Action(false) {
	
						@Override
						protected boolean runAction() {
							AppManager.getInstance().getApi().startAPI(2);
							return false;
						}
					}, db.getTranslation("BUTTON_RE_CONNECT"),null);
				}
				break;
		}
		
		showPopUp(null, message, null,
				((bt1!=null)?bt1.text:null),
				((bt1!=null)?bt1.getAction(this,AppManager.getInstance()):null),
				((bt2!=null)?bt2.text:null),
				((bt2!=null)?bt2.getAction(this,AppManager.getInstance()):null));

	}
	
	/**
	 * Empty hook; subclasses can override it to use internal info from the server.
	 */
	public void setInfo(InternalInfoData iid) {
		
	}

	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed. For
	 * example, with A installed, B missing with notifyAnyway false and C missing with notifyAnyway
	 * true, the server receives [A with isExists true, C with isExists false].
	 */
	private void checkGameDownloads(DownloadGameData[] checkDownloadGames) {
	PackageManager pm = mActivity.getPackageManager();	
		ArrayList<DownloadGameData> gamesForNotify=new ArrayList<DownloadGameData>();
		for (DownloadGameData downloadGameData : checkDownloadGames) {
			try {
				pm.getPackageInfo(downloadGameData.applicationId, 0);
				//The application is installed:
				downloadGameData.isExists=true;
				gamesForNotify.add(downloadGameData);//add any application that are already installed.
			} catch (PackageManager.NameNotFoundException e) {
				if(downloadGameData.notifyAnyway){
					downloadGameData.isExists=false;
					gamesForNotify.add(downloadGameData);//add an application only if notifyAnyway.
				}
			}  
		}
		//report the status of the games to the server
		AppManager.getInstance().getApi().downloadGamesStatus(gamesForNotify);
	  
	}
	

	@Override
	public synchronized void httpDataReceiver(DataInputStream dis, HttpDataBundle data) {
		if(HTTP_DATA_TYPE_TEXT.equals(data.getDataId())){
			PopUpData popupData=(PopUpData) data.getExtra(HTTP_DATA_TYPE_TEXT);
			// If the 5-second timer has already marked the popup downloaded, this late response is
			// ignored and the original text stays.
			if(!popupData.downloaded){
				try {
					// Reads the bytes reported as available and decodes them with the platform
					// default charset.
					byte[] buffer=new byte[dis.available()];  
					dis.read(buffer);
					String str=new String(buffer);
					// Cancelling this popup's timer keeps its HttpTimerTask from firing after the
					// text has already arrived.
					((Timer) data.getExtra(HTTP_EXTRA_TIMER)).cancel();
					popupData.popUpMessage=str;
					popupData.downloaded=true;
					// The queue head may be a different popup, in which case this SHOW_POPUP does
					// nothing and the text is used once this popup reaches the head.
					mActivityHandler.sendEmptyMessage(HANDLER_MSG_SHOW_POPUP);
					stopLoading();
				} catch (Exception e) {
					MyLog.printException(this,e);
				}
			}
		}
	}
	/**
	 * Runs after either button of a queued popup: it forgets the current dialog, removes the queue
	 * head and asks for the next one.
	 */
	private class ShowNextPopUp extends Action{

		public ShowNextPopUp() {
			super(false);
		}

		@Override
		protected boolean runAction() {
			popup=null;
			// The check guards against an empty queue, for example after dismissAllPopups has
			// cleared it while a dialog was still open.
			if(!popupQueue.isEmpty()){
				popupQueue.removeElementAt(0);
				mActivityHandler.sendEmptyMessage(HANDLER_MSG_SHOW_POPUP);//show another
			}
			return false;
		}
		
	}
	
	private class ActivityHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case HANDLER_MSG_STOP_LOADING:
					if(mProgressDialog!=null)
						mProgressDialog.hide();
					// An explicit stop cancels any spinner deferred while the activity was
					// stopped.
					shouldStartLoadingOnResume=false;
					break;
				
				case HANDLER_MSG_START_LOADING:
					if(!isStopped){
						// Created once and reused; cancelable, so the user can close it with Back.
						if(mProgressDialog==null){
							mProgressDialog = new ProgressDialog(mActivity);
							mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							mProgressDialog.setCancelable(true);
						}
						mProgressDialog.show();
						
						if (mProgressDialog != null && msg.obj!=null) 
							mProgressDialog.setMessage((CharSequence) msg.obj);
					}
					else{
						MyLog.printLog(mActivity, "try to open dialog when Activity is no longer shown");
						// The request is replayed by onResume.
						shouldStartLoadingOnResume=true;
					}
					break;
					
				case HANDLER_MSG_DISPATCH_POPUP:
					PopUpData popupData=(PopUpData) msg.obj;
					if(popupData!=null){
						// Taken before adding, so true means the new popup is the head.
						boolean wasEmpty=popupQueue.isEmpty();
						popupQueue.add(popupData);
						// A popup without a URL is ready now; one with a URL waits for its
						// download or its timer.
						if(popupData.popUpTextUrl==null)
							mActivityHandler.sendEmptyMessage(HANDLER_MSG_SHOW_POPUP);
						else{//need to download the text 
							// The spinner starts only for the head; a later popup's download runs
							// without it.
							if(wasEmpty)//only if no other popUps waiting to be displayed, this one is first
								startLoading(null);
							popupData.downloaded=false;
							HttpDataBundle hdb=new HttpDataBundle();
							hdb.addURL(popupData.popUpTextUrl);
							hdb.addExtra(HTTP_DATA_TYPE_TEXT, popupData);
							hdb.addListener((IHttpDataListener)mActivity);
							hdb.addDataId(HTTP_DATA_TYPE_TEXT);
							/**
							 * timer enables to bypass blocking requests. when the timer reaches the limit, the operation will continue with the old text
							 */
							Timer timer=new Timer();
							// 5000 ms limit: if no text has arrived by then, HttpTimerTask lets
							// the popup show with the message it was created with.
							timer.schedule(new HttpTimerTask(popupData), 5000L);
							hdb.addExtra(HTTP_EXTRA_TIMER, timer);
							// The listener is the activity itself, so the response comes back
							// through httpDataReceiver.
							HttpDataConnector.getInstance().send(hdb, true);
						}
					}
					break;
				case HANDLER_MSG_SHOW_POPUP:
					// While stopped nothing is shown and a hidden popup is kept for onResume. onResume
					// posts this message again when the queue is still non-empty and popup is null.
					if(popupQueue.isEmpty()){
						MyLog.printLog(this, "no other popups to display, set popup to null");
						popup=null;
					}
					else if(!isStopped){
						PopUpData firstPopup=popupQueue.firstElement(); 
						// The head is shown only once its text is ready and it has not been shown
						// yet; otherwise the message is ignored and a later SHOW_POPUP retries.
						if(!firstPopup.wasShown&&firstPopup.downloaded)
							executeShowPopUp(firstPopup);
					}
					break;
				case HANDLER_MSG_DISMISS_ALL_POPUPS:
					dismissAllPopups();
					break;
				case HANDLER_MSG_MESSAGE_DATA_LABEL:
					if(messageDataLabel!=null){
						String sendTime=msg.getData().getString(HANDLER_KEY_DATA);
						messageDataLabel.setText(sendTime);
					}
					break;
				case HANDLER_MSG_FB_CONNECT_DIALOG:
					AppManager.getInstance().getApi().fbConnect(mActivity,
					        new ActivityRequestListener((IApplicationActivity)mActivity, true){
								@Override
								protected void actionFB() {
									//Dont Care!
								}
							});
					break;
			}
		}
	}
	/**
	 * Runs on the Timer's own thread, so it only sets the flag under the activity lock and leaves
	 * the UI work to the handler.
	 */
	private class HttpTimerTask extends TimerTask{
		PopUpData popupData;
		public HttpTimerTask(PopUpData popupData) {
			this.popupData=popupData;
		}

		@Override
		public void run() {
			// Stops the spinner whether or not the text has already arrived.
			stopLoading();
			synchronized(ApplicationActivity.this){
				popupData.downloaded=true;
			}
			mActivityHandler.sendEmptyMessage(HANDLER_MSG_SHOW_POPUP);
		}
		
	}
}
