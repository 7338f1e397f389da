/*
 * Process-wide singleton that owns the app's DataStoredManager and ApplicationAPI and sends screen
 * changes through the base AppGenManager, always passing it this API. Screens reach both objects
 * through getInstance(), which builds them on first use. onDispose tears down the API, the HTTP
 * connector, the store and the payment state, then clears the singleton, so the next getInstance()
 * call builds fresh ones. exitApp and moveToMainMenu both end at MainMenuActivity: an exit either
 * finishes the menu or returns to it with a finish flag.
 */
package com.telletia.blackjack.application;

import android.app.Activity;
import android.content.Intent;

import com.telletia.blackjack.protocol.ApplicationAPI;
import com.telletia.blackjack.screens.ApplicationActivity;
import com.telletia.blackjack.screens.ApplicationListActivity;
import com.telletia.blackjack.screens.MainMenuActivity;
import com.telletia.blackjack.screens.PaymentMethodsListActivity;
import com.telletia.blackjack.utils.DataStoredManager;
import com.telletia.infra.application.AppGenManager;
import com.telletia.infra.conn.HttpDataConnector;
import com.telletia.infra.logic.Action;
import com.telletia.infra.protocol.IProtocolListener;
import com.telletia.infra.protocol.dataobjects.DataObject;
import com.telletia.infra.utils.MyLog;

public class AppManager extends AppGenManager {
	private static AppManager instance = null;
	private DataStoredManager db;
	private ApplicationAPI api;
	
	private AppManager(){
		MyLog.printLog(this, "START APPLICATION");
		// The store is created first because ApplicationAPI takes it in its constructor.
		db = new DataStoredManager(this);
		api = new ApplicationAPI(db);
	}
	
	public static AppManager getInstance(){
		// After onDispose sets instance back to null, the next call builds a new manager with a
		// new store and API.
		if(instance==null)
			instance = new AppManager();
		return instance;
	}
	
	public ApplicationAPI getApi(){
		return api;
	}
	
	public DataStoredManager getDB(){
		return db;
	}

	public void setActivity(Activity starter, Intent i, IProtocolListener unSubscribeListener, DataObject forwardData, boolean isFinish) {
		// Plain start, not for a result, so the request code -1 is not used.
		setActivity(starter, i, unSubscribeListener, forwardData, isFinish, false, -1);
	}
	
	public void setActivity(Activity starter, Intent i, IProtocolListener unSubscribeListener, DataObject forwardData, boolean isFinish, boolean isForResult, int requestCode) {
		super.setActivity(starter, i, unSubscribeListener, api, forwardData, isFinish, isForResult, requestCode);
	}
	
	@Override
	public void exitApp(Activity activity, boolean showVerification) {
		MyLog.printLog("", "exitApp");
	    ExitAction exitAction = new ExitAction(activity);
		// With showVerification false the exit runs at once, with no prompt.
		if (!showVerification) {
			exitAction.activate();
		}
		else{  //-- Show msg
			DataStoredManager db = AppManager.getInstance().db;
			String title = db.getTranslation("EXIT_APP_TITLE");
			String message;
			// The test is strictly greater, so a balance of exactly 5000 still gets the
			// low-balance text.
			if (db.getAccountBalance() > 5000) {
				message = db.getTranslation("EXIT_APP_TEXT");				
			} else {
				message = db.getTranslation("EXIT_APP_TEXT_LOW_BALANCE");
			}
			String yes = db.getTranslation("YES");
			String no = db.getTranslation("NO");
			// Only these two screen types can show the confirmation; on any other activity the
			// exit runs without asking. The yes button carries the exit action and the no button
			// carries none.
			if (activity instanceof ApplicationActivity)
				((ApplicationActivity) activity).showPopUp(title, message, null, yes, exitAction, no, null);
			else if (activity instanceof ApplicationListActivity)
				((ApplicationListActivity) activity).showPopUp(title, message, null, yes, exitAction, no, null);
			else
				exitAction.activate();
		}
	}
	
	public static void moveToMainMenu(Activity activity, IProtocolListener pListener, boolean refreshAccount){
		Intent i  = new Intent(activity, MainMenuActivity.class);
		i.putExtra("app_mode", 0);  //-- Start app mode
		// CLEAR_TOP reuses a menu already in the stack and drops the screens above it, instead of
		// stacking a second menu.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if(refreshAccount)
		  i.putExtra(MainMenuActivity.FLAG_TO_ACCOUNT, true);
		AppManager.getInstance().setActivity(activity, i, pListener, null, true);
	}
	
	@Override
	public void onDispose(boolean kill) {
		MyLog.printLog(this, "onDispose!!!!!");
		// The API is marked as disposing before the sign-out and dispose calls that follow.
		if(api!=null)
		  api.setOnDisposing();
		if(api!=null){
		  api.signOut();
		  // Sign-out is requested, then the thread waits 200 ms before the API is disposed and
		  // dropped.
		  try{ Thread.sleep(200); }catch(InterruptedException e) { MyLog.printException(this, e); }
		  api.onDispose();
		  api = null;
		}
		HttpDataConnector.getInstance().onDispose();
		if(db!=null)
		  db.onDispose();
		
		PaymentMethodsListActivity.disposePayPal();
		
		// Cleared before the base dispose, so any later getInstance() starts over.
		instance = null;
		super.onDispose(kill);
	}
	
	//-- Exit application
	private static class ExitAction extends Action{
    	private Activity activity;
    	public ExitAction(Activity activity){
    		super(false);
    		this.activity = activity;
    	}
    	@Override
    	protected boolean runAction(){
    		// If the menu is already showing, finishing it completes the exit. Otherwise the menu
    		// is brought back with CLEAR_TOP and FLAG_TO_FINISH set, and the menu reads that flag.
    		if(activity instanceof MainMenuActivity)
    			activity.finish();
    		else{
	    		Intent intent  = new Intent(activity, MainMenuActivity.class);
	            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            intent.putExtra(ApplicationActivity.FLAG_TO_FINISH, true);
	            AppManager.instance.setActivity(activity, intent, null, null, true);
    		}
    		return false;
    	}
    }
}
