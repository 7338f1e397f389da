/*
 * Shows a full-screen opening image, applies the stored sound and vibration settings, starts a
 * background OpeningProcess and installs a process-wide uncaught-exception handler. Protocol data
 * arriving in dataObjectReceiver drives that process. An INIT reply wakes it with FLAG_INIT_API,
 * and ACCOUNT_INFO wakes it with FLAG_ACCOUNT_INFO, either at once or after a 3-second timer. The
 * process first waits for init. It then opens LoginRegisterActivity when no login details are
 * stored, or waits for account info and moves to the main menu. A SERVER_ERROR kills the process,
 * and the process field is cleared on kill or finish so later messages skip it.
 */
package com.telletia.blackjack.screens;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telletia.blackjack.R;
import com.telletia.blackjack.application.AppManager;
import com.telletia.blackjack.utils.AppUtils;
import com.telletia.blackjack.utils.DataStoredManager;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.IProtocolListener;
import com.telletia.infra.protocol.dataobjects.AccountInfoData;
import com.telletia.infra.protocol.dataobjects.DataObject;
import com.telletia.infra.protocol.dataobjects.InitData;
import com.telletia.infra.protocol.dataobjects.LanguageTranslationData;
import com.telletia.infra.utils.AppGenUtils;
import com.telletia.infra.utils.DataStoredGenManager;
import com.telletia.infra.utils.MyLog;
import com.telletia.infra.utils.SoundManager;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Opening screen that waits for the init and account info data before moving on
 *
 */
public class OpeningActivity extends ApplicationActivity {
	
	/**
	 * Shared by the UI/protocol callbacks, the timer thread and the process thread itself; it is
	 * set to null by executeKill and at the end of run, so every caller null-checks it before
	 * calling wakeUp.
	 */
	private OpeningProcess process;
	/**
	 * Created only when account info reports no account image; its single task cancels it after
	 * running.
	 */
	private Timer httpTimer;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		DataStoredManager db = AppManager.getInstance().getDB();	
		
		
		//>> draw the background
		ImageView opening = new ImageView(this);
		opening.setBackgroundResource(R.drawable.mpp_opening);
		RelativeLayout.LayoutParams imageParams = 
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		imageParams
				.addRule(RelativeLayout.CENTER_IN_PARENT);
		opening.setLayoutParams(imageParams);
		
		RelativeLayout rl = new RelativeLayout(this);
		rl.addView(opening);
		setContentView(rl);
		//<<
		
		//>> init manager
		SoundManager.setSoundEnabled(db.getIsSound());
		AppUtils.setVibrationEnabled(db.getIsVibration());
		//<<
		
		//>> create master process
		process = new OpeningProcess();
		// The process sleeps FIRST_DELAY (2000 ms) before waiting on any flag, so no navigation
		// can happen during the first two seconds.
		process.start();		
		
		//>> install exception handler
		Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(null,
				Float.toString(db.getVersionName()) + " type = " + db.getClientName()));
		//<<
	}
	
	@Override
	protected void checkDataInit() {
		// Heap data is reset before the base class performs its own init check.
		AppManager.getInstance().getDB().resetHeapData();
		super.checkDataInit();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		// Back finishes this screen, exits the app and consumes nothing (returns false); every
		// other key goes to the base class.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			this.finish();
			AppManager.getInstance().exitApp(mActivity, false);
		}
		else		
			return super.onKeyDown(keyCode, event);
		
		return false;
	}

	@Override
	public boolean dataObjectReceiver(DataObject obj) {
		DataStoredManager db = AppManager.getInstance().getDB();
		EnumWrapperGen ew = obj.getEWrapper();
		if (ew.getType() == EnumWrapperGen.TYPE_ENUM_INFRA)
		{
			EnumWrapperGen.DataTypes genType = (EnumWrapperGen.DataTypes) ew.getEnum(); 
			switch (genType)
			{
				case INIT:
					// An INIT whose loginCode is 4 does not wake the process, so it stays blocked
					// on FLAG_INIT_API; the message is reported as handled either way.
					if (process != null && ((InitData)obj).loginCode != 4)
						process.wakeUp(OpeningProcess.FLAG_INIT_API);
					return true;
					
				case SERVER_ERROR:
					// The opening flow is stopped first, then the base class handles the error.
					if(process != null)
						process.killProcess(true);
					
					return super.dataObjectReceiver(obj);
						
				case ACCOUNT_INFO:
					AccountInfoData aid = (AccountInfoData)obj;
					
					// The returned flag selects the path below: true wakes the process
					// immediately, false shows a loading indicator and wakes it 3000 ms later.
					boolean isAccountImage = db.setAccountInfoData(aid);
					
					//stop listening to the protocol
					AppManager.getInstance().getApi().unSubscribeListener(this);
					
					if(isAccountImage)
					{					
						if(process != null)
							process.wakeUp(OpeningProcess.FLAG_ACCOUNT_INFO);
					}
					else
					{
						startLoading(null);
						
						httpTimer = new Timer();
						TimerTask httpTask = new TimerTask() {							
							@Override
							public void run() {								
								// Runs on the Timer's own thread, not the UI thread. The timer ends with its one task.
								stopLoading();
								// Reads the field once into a local so the null check and the call
								// use the same reference even if another thread clears the field
								// in between.
								OpeningProcess p = process;
								if(p != null)
									p.wakeUp(OpeningProcess.FLAG_ACCOUNT_INFO);
								httpTimer.cancel();
							}
						};
						httpTimer.schedule(httpTask, 3000L);
					}
					return true;
					
				case LANDGUAGE_TRANSLATION:
					LanguageTranslationData lt = (LanguageTranslationData)obj;
					
					// Stores both the translation payload and its version in the data store.
					db.updateTranslation(lt.translation, lt.version);
					
					return true;					
			}
		}
					
		// Non-infra types, and infra types not handled above, fall through to the base class.
		return super.dataObjectReceiver(obj);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
        
        case DIALOG_PROGRESS:
            // Only DIALOG_PROGRESS builds a dialog, a cancelable spinner kept in mProgressDialog;
            // any other id yields null.
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog
                    .setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(true);
            dialog = mProgressDialog;        	
        	break;
        default:
            dialog = null;
    	}
    	return dialog;
	}
	
	//the master process of the application
	private class OpeningProcess extends com.telletia.infra.logic.Process
	{
		/**
		 * Each flag is passed to wakeUp by dataObjectReceiver or the timer, and to waitFor in run.
		 */
		public static final int FLAG_INIT_API = 1;
		public static final int FLAG_ACCOUNT_INFO = 2;
		private final int FIRST_DELAY = 2000;
		
		public OpeningProcess() {
			super("OpenningProcess");
		}
		
		@Override
		protected void executeKill()
		{
			super.executeKill();
			// Clearing the outer reference makes dataObjectReceiver and the timer task skip wakeUp
			// once the process is killed.
			OpeningActivity.this.process = null;
		}
		
		@Override
		public void run() {
			MyLog.printLog(this, "start sendNewUserMessages thread");

			try {
				// An interrupt here is only logged; the flow continues to the first waitFor.
				sleep(FIRST_DELAY);
			} catch (InterruptedException e) {
				MyLog.printException(this, e);
			}
			
			// When waitFor returns false, run exits without navigating or clearing the field.
			if (!waitFor(FLAG_INIT_API))
				return;
			
			MyLog.printLog(this, "sendNewUserMessages after init api");
			DataStoredManager db = AppManager.getInstance().getDB();
			db.containsKey(DataStoredGenManager.KEY_LANGUAGE);
			
			// With no stored login details the user goes to login/register in app_mode 0, and
			// account info is never awaited on this branch.
			if(db.getLoginDetailes().getDetailesStatus() == DataStoredGenManager.LoginDetailesStatus.NONE)
			{
				Intent i = new Intent(mActivity,
						LoginRegisterActivity.class);	
				i.putExtra("app_mode", 0);				
				AppManager.getInstance().setActivity(mActivity, i, null, null, true);
			}
			else
			{
				//wait for the account info					
				if (!waitFor(FLAG_ACCOUNT_INFO))
					return;
				
				AppManager.moveToMainMenu(mActivity, (IProtocolListener)mActivity, false);
			}
			
			MyLog.printLog(this, "end sendNewUserMessages tread");
			// Clears the outer field after a completed run too, so late protocol messages do not
			// wake a finished process.
			process = null;
		}
	}
	
	/**
	 * Logs the crash, optionally writes it to a file, posts it to the server, then chains to the
	 * previous handler and exits the app; onCreate passes a null localPath, so no file is written
	 * there.
	 */
	public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {

	    private Thread.UncaughtExceptionHandler defaultUEH;
	    private String localPath;
	    private String version;

	    /* 
	     * if localPath is null, the stack trace is not written to a file
	     */
	    public CustomExceptionHandler(String localPath, String version) {
	        this.localPath = localPath;
	        // Captured before onCreate installs this handler as the default, so chaining calls the
	        // earlier handler and not this one.
	        this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
	        this.version = version;
	    }

	    public void uncaughtException(Thread t, Throwable e) {
	    	MyLog.printException(this, e, "UncaughtExceptionHandler " + t.getName());
	    	    	
	    	// The stack trace is rendered once into a string for both the file write and the error
	    	// report.
	    	final Writer result = new StringWriter();
	        final PrintWriter printWriter = new PrintWriter(result);
	        e.printStackTrace(printWriter);
	        String stacktrace = result.toString();
	        printWriter.close();
	        String filename = ".stacktrace";

	        if (localPath != null) {
	            writeToFile(stacktrace, filename);
	        }
	        // The error is posted regardless of localPath.
	        AppGenUtils.postErrorToServer(AppGenUtils.LOG_URL, e,  "UncaughtExceptionHandler", null, version, getApplicationContext(), true);

	        defaultUEH.uncaughtException(t, e);
	        AppManager.getInstance().exitApp(mActivity, false);
	    }

	    private void writeToFile(String stacktrace, String filename) {
	        try {
	            BufferedWriter bos = new BufferedWriter(new FileWriter(
	                    localPath + "/" + filename));
	            bos.write(stacktrace);
	            bos.flush();
	            bos.close();
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }

	}

}
