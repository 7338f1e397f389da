/*
 * WebView subclass, created from a layout, that sends help-page links to different places by URL
 * and hides itself rather than closing a screen. A link whose lowercased URL contains the support
 * page name opens an external viewer on the support URL, filled with the session and account ids.
 * A link containing the close page name only hides the view. Any other link loads only if it is on
 * the help host. After either of the first two cases the view goes back and clears its history and
 * cache. The back key also walks history before hiding the view. A spinner shows during each page
 * load.
 */
package com.telletia.blackjack.components;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telletia.blackjack.application.AppManager;
import com.telletia.blackjack.utils.AppUtils;
import com.telletia.blackjack.utils.DataStoredManager;
import com.telletia.infra.utils.MyLog;

import java.util.Hashtable;

public class HelpWebView extends WebView {
	private ProgressDialog mSpinner;
	
	private final String SUPPORT_LINK_INDEX = "support.aspx";
	private final String CLOSE_LINK_INDEX   = "close.aspx";

	public HelpWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init(){
        mSpinner = new ProgressDialog(getContext());
        mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The translation is read at construction, so the app manager's store must be ready when
        // the layout inflates.
        mSpinner.setMessage(AppManager.getInstance().getDB().getTranslation("CONNECTING_TO_HELP"));
        
        setVerticalScrollBarEnabled(true);
        setHorizontalScrollBarEnabled(true);
        setWebViewClient(new HelpWebViewClient());
        getSettings().setJavaScriptEnabled(true);
	}

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		    if (canGoBack())   goBack();
			else{
				MyLog.printLog(this, "****Closes the Help window**** (helpView set visibility=GONE)");
				this.setVisibility(View.GONE);
			}
		}
		// Back is always consumed, whether it went back or hid the view; other keys go to the
		// default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
    private class HelpWebViewClient extends WebViewClient {
    	
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	MyLog.printLog(this, "*******Help web page*******\n Requested page="+url);
        	if(url.toLowerCase().contains(SUPPORT_LINK_INDEX)){
        		MyLog.printLog(this, "Opened support link");
	        	Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getSupportLinkURL()));
				try{
					view.getContext().startActivity(i);
					// Runs only after startActivity succeeds. If no app handles the link, the
					// exception is logged and the view stays visible with its history kept.
					view.setVisibility(View.GONE);
					view.goBack();
					view.clearHistory();
					view.clearCache(true);
				}
				catch(ActivityNotFoundException e) { MyLog.printException(this, e); }
        	}
        	else if(url.toLowerCase().contains(CLOSE_LINK_INDEX)){
        		view.setVisibility(View.GONE);
				view.goBack();
				view.clearHistory();
				view.clearCache(true);
        	}
        	else{  //-- Open by regular link
	        	String helpHost = Uri.parse(AppManager.getInstance().getDB().getGameSettingsData().helpLink).getHost();
	        	Uri uri = Uri.parse(url);
	        	// Only same-host links are loaded explicitly. Every branch returns true, so the
	        	// WebView itself loads nothing else.
	        	if(uri.getHost() != null && uri.getHost().equals(helpHost)){
	        		MyLog.printLog(this, "Opened url="+url);
	        		view.loadUrl(url);
	        	}
        	}  
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d("Help-WebView", "onPageStarted Webview loading URL: " + url);
            super.onPageStarted(view, url, favicon);
            mSpinner.show();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d("Help-WebView", "onPageFinished Webview loading URL: " + url);
            super.onPageFinished(view, url);
            mSpinner.hide();
        }
        
        //-- reject pages with SSL certificate errors
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,SslError error) {
			Log.d("Help-WebView", "----------onReceivedSslError ");
			// Cancelling stops the load of a page whose certificate check failed.
			handler.cancel();
		}
		
		private String getSupportLinkURL(){
	    	  DataStoredManager db = AppManager.getInstance().getDB();
	      	  String session = AppManager.getInstance().getApi().getSessionId();
	      	  String account = db.getAccountId();
	   	      Hashtable<String, String> hash = new Hashtable<String, String>();
	   	      // Session and account are added only when both are known; otherwise an empty table
	   	      // goes to changeTemplate along with the support link.
	   	      if(session != null && account != null){
	   	    	  hash.put("SESSIONID", session);
	   	    	  hash.put("EXTERNALID", account); 
	   	      }
	   	      return AppUtils.changeTemplate(db.getGameSettingsData().supportLink, hash);
	    }
    }
}
