/*
 * Routes each of the four Graph failure callbacks to onError and ignores their state argument;
 * startRequest is left to subclasses and is not called here.
 */
package com.telletia.infra.facebook;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;
import com.telletia.infra.utils.MyLog;

/**
 * A Graph request listener whose failures all end the request (stopRequest) and are reported
 * through onRequestError.
 */
public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener
{
	public abstract void startRequest();
	
	public abstract void stopRequest();
	
	public abstract void onRequestError(String error);
	
	public void onIOException(IOException e, Object state)
	{
		onError(e);
	}
	
	public void onFileNotFoundException(FileNotFoundException e, Object state)
	{
		onError(e);
	}
	
	public void onMalformedURLException(MalformedURLException e, Object state)
	{
		onError(e);
	}
	
	public void onFacebookError(FacebookError e, Object state)
	{
		onError(e);
	}
	
	private void onError(Exception e)
	{
		MyLog.printException(this, e);
		// The request is stopped before the error is reported; the message passed on may be null
		// when the exception carries none.
		stopRequest();
		onRequestError(e.getMessage());
	}
}
