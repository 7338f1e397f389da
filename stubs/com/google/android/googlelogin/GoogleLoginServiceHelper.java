// Stand-in for Google's GoogleLoginServiceHelper (the old Google login service's account picker).
// It hands on to android.accounts.AccountManager: the account names are read at once and given
// to the activity's onActivityResult(requestCode, RESULT_OK, data) with the String[] extra
// "accounts", posted to the UI thread. onActivityResult is protected, so it is reached through
// reflection; no activity is started and no manifest entry is needed.
package com.google.android.googlelogin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class GoogleLoginServiceHelper
{
	/**
	 * requireGoogle limits the answer to Google accounts (type "com.google"). A failing look-up
	 * (e.g. SecurityException without GET_ACCOUNTS) is thrown to the caller.
	 */
	public static void getAccount(final Activity activity, final int requestCode, boolean requireGoogle)
	{
		AccountManager am = AccountManager.get(activity);
		Account[] accounts = requireGoogle ? am.getAccountsByType("com.google") : am.getAccounts();
		String[] names = new String[accounts.length];
		for (int i = 0; i < accounts.length; i++)
			names[i] = accounts[i].name;
		final Intent data = new Intent();
		data.putExtra("accounts", names);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run()
			{
				// A finished activity gets no result, as with a real activity result.
				if (activity.isFinishing())
					return;
				try
				{
					Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
					onActivityResult.setAccessible(true);
					onActivityResult.invoke(activity, requestCode, Activity.RESULT_OK, data);
				}
				catch (InvocationTargetException e)
				{
					// onActivityResult declares no checked exception.
					if (e.getCause() instanceof Error)
						throw (Error) e.getCause();
					throw (RuntimeException) e.getCause();
				}
				catch (ReflectiveOperationException e)
				{
					throw new RuntimeException(e);
				}
			}
		});
	}
}
