package com.telletia.infra.application;

import android.app.Activity;
import android.content.Intent;

import com.telletia.infra.protocol.ApplicationGenAPI;
import com.telletia.infra.protocol.IProtocolListener;
import com.telletia.infra.protocol.IProtocolListenerable;
import com.telletia.infra.protocol.dataobjects.DataObject;

/**
 * Base of the application manager: moves between screens and owns the protocol API.
 */
public abstract class AppGenManager {
	/**
	 * The screen in front, set by the screens themselves.
	 */
	public static Activity currentActivity;

	public abstract ApplicationGenAPI getApi();

	public abstract void exitApp(Activity activity, boolean showVerification);

	/**
	 * Opens the screen of the intent. The old listener leaves the API first, so the data objects
	 * still queued wait for the next screen; forwardData is put at the head of that queue.
	 */
	public void setActivity(Activity starter, Intent intent, IProtocolListener unSubscribeListener, IProtocolListenerable api,
			DataObject forwardData, boolean isFinish, boolean isForResult, int requestCode) {
		api.unSubscribeListener(unSubscribeListener);
		if (forwardData != null)
			api.addForwardDataObject(forwardData);
		if (isForResult)
			starter.startActivityForResult(intent, requestCode);
		else
			starter.startActivity(intent);
		if (isFinish)
			starter.finish();
	}

	/**
	 * @param kill also ends the process
	 */
	public void onDispose(boolean kill) {
		currentActivity = null;
		if (kill)
			android.os.Process.killProcess(android.os.Process.myPid());
	}

	public void onDispose() {
		onDispose(false);
	}
}
