/*
 * Request listener bound to a screen: it starts the screen's loading indicator when a request
 * starts, stops it when the request stops, logs the response and runs the subclass's actionFB on
 * completion, and shows a connection-failure popup on error.
 */
package com.telletia.infra.facebook;

import com.telletia.infra.screens.IApplicationActivity;
import com.telletia.infra.utils.MyLog;

public abstract class ActivityRequestListener extends BaseRequestListener
{
	private IApplicationActivity iActivity;  
	/**
	 * Read by FBConnect to choose where failures are sent.
	 */
	private boolean mustConnect;
	
	public ActivityRequestListener(IApplicationActivity activity, boolean mustConnect)
	{
		this.iActivity = activity;
		this.mustConnect = mustConnect;
	}
	
	public boolean isMustConnect()
	{
		return mustConnect;
	}
	
	@Override
	public void onComplete(final String response, final Object state) 
	{
		MyLog.printLog(this, "response=" + response);
		actionFB();
	}
	
	@Override
	public void startRequest()
	{
		iActivity.startLoading(null);
	}
	
	@Override
	public void stopRequest()
	{
		iActivity.stopLoading();
	}
	
	public void onRequestError(String error)
	{
		iActivity.showPopUp(null, "Can't connect to Facebook", null, null, null, null, null);
	}
	
	protected abstract void actionFB();
}
