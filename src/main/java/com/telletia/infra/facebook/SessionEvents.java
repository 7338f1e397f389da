/*
 * Holds the listeners in static lists shared by the whole process; each on...() method calls every
 * registered listener of its kind in the order they were added.
 */
package com.telletia.infra.facebook;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the registered listeners about Facebook sign-in and sign-out. Events are fired on the
 * caller's thread (UI thread for dialogs, a background thread for requests).
 */
public class SessionEvents
{
	/**
	 * A copy-on-write list lets listeners be added or removed while an event is being fired: the
	 * loop runs over the snapshot taken when it began.
	 */
	private static CopyOnWriteArrayList<AuthListener> mAuthListeners = new CopyOnWriteArrayList<AuthListener>();
	private static CopyOnWriteArrayList<LogoutListener> mLogoutListeners = new CopyOnWriteArrayList<LogoutListener>();
	
	public static void addAuthListener(AuthListener listener)
	{
		mAuthListeners.add(listener);
	}
	
	public static void addLogoutListener(LogoutListener listener)
	{
		mLogoutListeners.add(listener);
	}
	
	public static void removeLogoutListener(LogoutListener listener)
	{
		mLogoutListeners.remove(listener);
	}
	
	public static void onLoginSuccess()
	{
		// A listener added twice is called twice, and an exception from one listener stops the
		// loop, so the listeners after it miss the event.
		for (AuthListener listener : mAuthListeners)
			listener.onAuthSucceed();
	}
	
	public static void onLoginError(String error, int errorCode)
	{
		for (AuthListener listener : mAuthListeners)
			listener.onAuthFail(error, errorCode);
	}
	
	public static void onLogoutBegin()
	{
		for (LogoutListener listener : mLogoutListeners)
			listener.onLogoutBegin();
	}
	
	public static void onLogoutFinish()
	{
		for (LogoutListener listener : mLogoutListeners)
			listener.onLogoutFinish();
	}
	
	public static interface AuthListener
	{
		public void onAuthSucceed();
		
		public void onAuthFail(String error, int errorCode);
	}
	
	public static interface LogoutListener
	{
		public void onLogoutBegin();
		
		public void onLogoutFinish();
	}
}
