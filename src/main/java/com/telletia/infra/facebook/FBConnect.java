/*
 * Drives a Facebook session through login, validation, logout and graph requests, with the
 * startProcess flag letting only one of login, logout or request begin at a time. Login with a
 * still-valid session goes straight to a "me" request; otherwise it opens authorization, and a
 * successful dialog leads to the same request. A good "me" response stores the user id, forwards
 * the response to the caller's ActivityRequestListener, broadcasts success through SessionEvents
 * and saves the session, after which reset drops the caller's context and listener. Failures go to
 * SessionEvents when there is no listener or it must connect, otherwise to the listener's
 * onRequestError.
 */
package com.telletia.infra.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.telletia.infra.utils.MyLog;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public class FBConnect
{	
	public static final String[] PERMISSIONS = new String[] {"email"};
	
	private Facebook mFb;
	private AsyncFacebookRunner mAsyncRunner;
	private ActivityRequestListener forwardListener;
	private Context mContext;
	/**
	 * While true, login, logout and request return without doing anything; the callbacks and reset
	 * clear it.
	 */
	private boolean startProcess;
	private String fbUid;
	
	public FBConnect(Facebook fb)
	{
		mFb = fb;
		mAsyncRunner = new AsyncFacebookRunner(mFb);
	}
	
	public void restore(Context ctx)
	{
		SessionStore.restore(mFb, ctx);
	}
	
	/**
	 * The context is kept until reset and is cast to Activity when authorization is needed, so it
	 * must be an Activity in that case.
	 */
	public void login(Context currentContext, ActivityRequestListener meRequest, boolean singleSignOn)
	{
		if (!startProcess)
		{
			startProcess = true;
			mContext = currentContext;
			forwardListener = meRequest;
			MyLog.printLog(this, "login  mFb.isSessionValid()=" + mFb.isSessionValid() + "  hasAccessToken= " + (mFb.getAccessToken() != null));
			// A stored valid session skips the dialog and is only checked by requesting the
			// current user.
			if(mFb.isSessionValid())
				validationRequest();
			else
				authorize(singleSignOn);
		}
	}
	
	private void authorize(boolean singleSignOn)
	{
		MyLog.printLog(this, "authorize  singleSignOn=" + singleSignOn + "  forwardListener=" + forwardListener);
		// Any loading shown by the caller's listener is stopped before the dialog opens;
		// validation after login starts it again.
		stopListenerRequest();
		if(mContext != null)
		{
			if(singleSignOn)
			{
				// Single sign-on through the Facebook app
				mFb.authorize((Activity)mContext, PERMISSIONS, new LoginDialogListener());
			}
			else
			{
				// Invoke the dialog which will either log in the user or
				// prompt for sub permissions
				mFb.authorize((Activity)mContext, PERMISSIONS, -1, new LoginDialogListener());
			}
		}
	}
	
	private void validationRequest()
	{
		MyLog.printLog(this, "validationRequest  forwardListener=" + forwardListener);
		// Check if the user is the correct account
		if(forwardListener != null)
			forwardListener.startRequest();
		AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(mFb);
        asyncRunner.request("me", new ValidationRequestListener());
	}
	
	public void logout(Context context)
	{
		if(!startProcess)
		{
			startProcess = true;
			// The flag stays set until LogoutRequestListener gets an outcome, since every outcome
			// is handled as a finished logout.
			mAsyncRunner.logout(context, new LogoutRequestListener(context));
		}
	}
	
	public void request(String graphPath, AsyncFacebookRunner.RequestListener requestListener)
	{
		if(!startProcess)
		{
			startProcess = true;
			mAsyncRunner.request(graphPath, requestListener);
			// The request's listener is the caller's own, so the flag is cleared once it is started.
			startProcess = false;
		}
	}
	
	private void deleteFBData()
	{
		deleteFBData(mContext);
	}
	
	private void deleteFBData(Context ctx)
	{
		// The in-memory token is always cleared; the stored session only when a context is given.
		mFb.setAccessToken(null);
		if(ctx != null)
			SessionStore.clear(ctx);
	}
	
	public void saveFBData()
	{
		MyLog.printLog(this, "saveFBData mContext = " + mContext);
		if(mContext != null)
			SessionStore.save(mFb, mContext);
	}
	
	private void stopListenerRequest()
	{
		if(forwardListener != null)
			forwardListener.stopRequest();
	}
	
	/**
	 * Ends a login: frees the flag, hides loading and drops the caller's context and listener so
	 * the next login starts from nothing.
	 */
	private void reset()
	{
		startProcess = false;
		stopListenerRequest();
		mContext = null;
		forwardListener = null;
	}
	
	public String getFbUid()
	{
		return fbUid;
	}
	
	private final class LoginDialogListener implements Facebook.DialogListener 
    {
        public void onComplete(Bundle values) 
        {
			validationRequest();
			// The flag is cleared while the validation request is still pending; reset clears it
			// again when that request ends.
			startProcess = false;
        }

        public void onFacebookError(FacebookError error) 
        {
        	// Routing used by every failure here and in validation: no listener, or one that must
        	// connect, means a broadcast login error; otherwise the listener's onRequestError is
        	// called.
        	if(forwardListener == null || forwardListener.isMustConnect())
    			SessionEvents.onLoginError("onFacebookError " + error.getMessage(), error.getErrorCode());
        	else
        		forwardListener.onRequestError("onFacebookError " + error.getMessage());
        	startProcess = false;
        }
        
        public void onError(DialogError error) 
        {
        	if(forwardListener == null || forwardListener.isMustConnect())
        		SessionEvents.onLoginError("onError " + error.getMessage(), error.getErrorCode());
        	else
        		forwardListener.onRequestError("onError " + error.getMessage());
        	startProcess = false;
        	// Error code -9 additionally broadcasts the start of a logout.
        	if(error.getErrorCode() == -9)
        		SessionEvents.onLogoutBegin();
        }

        public void onCancel()
        {
        	if(forwardListener == null || forwardListener.isMustConnect())
        		SessionEvents.onLoginError("Action Canceled", -1);
        	else
        		forwardListener.onRequestError("Action Canceled");
        	deleteFBData();
        	startProcess = false;
        }
        
        public void onStop() 
        {
        	// An error is reported only if a login was still marked running and produced no valid
        	// session; either way the flag is cleared.
        	if(startProcess && !mFb.isSessionValid())
        	{
	        	if(forwardListener == null || forwardListener.isMustConnect())
	        		SessionEvents.onLoginError("Action stoped with no session created", -1);
	        	else
	        		forwardListener.onRequestError("Action stoped with no session created");
        	}
        	startProcess = false;
		}
    }
	
	private class LogoutRequestListener implements AsyncFacebookRunner.RequestListener 
    {
		Context ctx;
		
		public LogoutRequestListener(Context ctx)
		{
			this.ctx = ctx;
		}
		
        public void onComplete(String response, Object state) 
        {
           listenerAction();
        }
        
        public void onFacebookError(FacebookError e, Object state) 
        {
        	listenerAction();
        }
        
        public void onFileNotFoundException(FileNotFoundException e,Object state) 
        {
        	listenerAction();
        }
        
        public void onIOException(IOException e, Object state) 
        {
        	listenerAction();
        }
        
        public void onMalformedURLException(MalformedURLException e, Object state) 
        {
        	listenerAction();
        }
        
        /**
         * All five callbacks end here, so a failed logout call still clears the local token and
         * stored session and reports the logout as finished.
         */
        private void listenerAction()
        {
        	startProcess = false;
            deleteFBData(ctx);
            SessionEvents.onLogoutFinish();
        }
    }
	
	private class ValidationRequestListener implements AsyncFacebookRunner.RequestListener
	{
		
		public ValidationRequestListener()
		{
		}
		
        public void onComplete(String response, Object state)
        {
    		try
    		{
                JSONObject json = Util.parseJson(response);
                // A response that parseJson rejects or that lacks an id throws, and both
                // exceptions end in onFacebookError.
                fbUid = json.getString("id");
                if(forwardListener != null)
                	forwardListener.onComplete(response, state);
    			// Order matters: the session is saved while mContext is still set, before reset at
    			// the end clears it.
    			SessionEvents.onLoginSuccess();
    			saveFBData();
			}
    		catch (FacebookError e) 
    		{
    			onFacebookError(e, state);
			}
    		catch (JSONException e) 
    		{
    			onFacebookError(new FacebookError(e.getMessage()), state);
			}
    		// On the error paths onFacebookError has already reset, so this second call finds the
    		// listener null and only clears the flag again.
    		reset();
    		
        }

		public void onIOException(IOException e, Object state) 
		{
			// These transport failures report -1 as the error code and give the listener a fixed
			// message without the exception text.
			if(forwardListener == null || forwardListener.isMustConnect())
				SessionEvents.onLoginError("onIOException Problem validate Facebook account" + e.getMessage(), -1);
			else
				forwardListener.onRequestError("Problem validate Facebook account");
			reset();
		}

		public void onFileNotFoundException(FileNotFoundException e, Object state) 
		{
			if(forwardListener == null || forwardListener.isMustConnect())
				SessionEvents.onLoginError("onFileNotFoundException Problem validate Facebook account" + e.getMessage(), -1);
			else
				forwardListener.onRequestError("Problem validate Facebook account");
			reset();
		}

		public void onMalformedURLException(MalformedURLException e, Object state)
		{
			if(forwardListener == null || forwardListener.isMustConnect())
				SessionEvents.onLoginError("onMalformedURLException Problem validate Facebook account" + e.getMessage(), -1);
			else
				forwardListener.onRequestError("Problem validate Facebook account");
			reset();
		}

		public void onFacebookError(FacebookError e, Object state)
		{
			if(forwardListener == null || forwardListener.isMustConnect())
				SessionEvents.onLoginError("onFacebookError Problem validate Facebook account" + e.getMessage(), e.getErrorCode());
			else
				forwardListener.onRequestError("Problem validate Facebook account");
			reset();
		}
    }
}
