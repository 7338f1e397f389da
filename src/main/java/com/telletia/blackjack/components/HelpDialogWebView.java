/*
 * Dialog that shows a help page in a WebView under a blue title bar, with a spinner while pages
 * load. The constructor only stores the URL in a static field; onCreate builds the spinner and the
 * layout, and setUpWebView starts loading that URL. The web client loads links to the help host
 * inside the view and hands other links back to the WebView's default handling. It also cancels
 * pages with SSL errors and closes the dialog on load errors. onStop marks the dialog as stopped,
 * so page callbacks that arrive later no longer touch the spinner or the title.
 */
package com.telletia.blackjack.components;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telletia.blackjack.application.AppManager;
import com.telletia.blackjack.utils.AppUtils;
import com.telletia.blackjack.utils.DataStoredManager;

import java.util.Hashtable;

public class HelpDialogWebView extends Dialog {

    static final float[] DIMENSIONS_LANDSCAPE = {460, 260};
    static final float[] DIMENSIONS_PORTRAIT = {280, 420};
    static final FrameLayout.LayoutParams FILL =
        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                                     ViewGroup.LayoutParams.FILL_PARENT);
    static final int MARGIN = 4;
    static final int PADDING = 2;
    static final String DISPLAY_STRING = "touch";
    static final String FB_ICON = "icon.png";
    static final int FB_BLUE = 0xFF6D84B4;
    /**
     * Static, so all instances share it: the latest constructor call sets the URL that onCreate
     * loads, and onStop clears it.
     */
    private static String mUrl;

    private ProgressDialog mSpinner;
    private TextView mTitle;
    private WebView mWebView;
    private LinearLayout mContent;
    /**
     * Set in onStop. The page callbacks check it because they can still arrive after the dialog
     * has stopped.
     */
    private boolean stopped = false;

    /**
     * Constructor for HelpDialog.
     *
     * @param context
     *            Context of Application.
     * @param url
     *            URL of the help page.
     */
    public HelpDialogWebView(Context context, String url) {
        super(context);
        mUrl = url;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSpinner = new ProgressDialog(getContext());
        mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mSpinner.setMessage("Connecting to Help...");
        mContent = new LinearLayout(getContext());
        mContent.setOrientation(LinearLayout.VERTICAL);
        setUpTitle();
        setUpWebView();
        // The title and the web view are added to mContent first, then mContent fills the dialog.
        addContentView(mContent, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
    }

    @SuppressWarnings("deprecation")
    private void setUpTitle() {
        // Runs from onCreate before addContentView, because window features must be requested
        // before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mTitle = new TextView(getContext());
        mTitle.setText(AppManager.getInstance().getDB().getTranslation("BLACK_JACK_HELP"));
        mTitle.setTextColor(Color.WHITE);
        mTitle.setTypeface(Typeface.DEFAULT_BOLD);
        
        mTitle.setBackgroundColor(FB_BLUE);
        
        // Left padding is 6 px (MARGIN + PADDING); the other sides get 4 px.
        mTitle.setPadding(MARGIN + PADDING, MARGIN, MARGIN, MARGIN);
        mTitle.setCompoundDrawablePadding(MARGIN + PADDING);
        mTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        mContent.addView(mTitle);
    }

    private void setUpWebView() {
        mWebView = new WebView(getContext());
        mWebView.setVerticalScrollBarEnabled(true);
        mWebView.setHorizontalScrollBarEnabled(true);
        mWebView.setWebViewClient(new HelpWebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl(mUrl);
        mWebView.setLayoutParams(FILL);
        mContent.addView(mWebView);
    }

    private class HelpWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	String helpHost = Uri.parse(AppManager.getInstance().getDB().getGameSettingsData().helpLink).getHost();
        	Uri uri = Uri.parse(url);
        	// The help host comes from the configured help link. Links on the same host are loaded
        	// here and reported as handled. Any other link, or one with no host, returns false so
        	// the WebView loads it normally.
        	if(uri.getHost() != null && uri.getHost().equals(helpHost)){
        		view.loadUrl(url);
        		return true;
        	} 
            return false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            
            // Any load error closes the whole dialog.
            HelpDialogWebView.this.dismiss();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d("Help-WebView", "onPageStarted Webview loading URL: " + url);
            super.onPageStarted(view, url, favicon);
            if(!stopped)
            	mSpinner.show();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d("Help-WebView", "onPageFinished Webview loading URL: " + url);
            super.onPageFinished(view, url);
            if(!stopped){
		        String title = mWebView.getTitle();
		        // The translated title is replaced by the page's own title only when that title is
		        // not empty.
		        if (title != null && title.length() > 0) {
		            mTitle.setText(title);
		        }
		        mSpinner.hide();
            }
        }
        
     // reject pages with SSL certificate errors
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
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

    @Override
    protected void onStop() {
    	android.util.Log.i("HelpDialog", "onStop()!!!!");
        super.onStop();
        // The spinner is dismissed for good here, while the page callbacks only show or hide it.
        mSpinner.dismiss();
        mUrl = null;
        stopped = true;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean b;    	
    	// Back walks the web history first. When there is no history, the key goes to the default
    	// Dialog handling.
    	if(keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
    		mWebView.goBack();
    		b = true;
    	}
    	else
    		b = super.onKeyDown(keyCode, event);
    	
    	return b;
    }
}
