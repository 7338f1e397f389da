// Stand-in for the Facebook Android SDK's Facebook class (the project's customised copy, whose
// DialogListener has onStop()). Sign-in does not reach Facebook: authorize() issues a token
// locally for this device's local user, and dialogs complete locally.
package com.facebook.android;

import java.util.Random;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Facebook
{
	/** Lifetime of a locally issued token (60 days). */
	private static final long TOKEN_LIFETIME = 60L * 24 * 60 * 60 * 1000;
	private static final String PREFS = "facebook-stand-in";
	private static final String KEY_UID = "uid";
	private static final Random random = new Random();

	private String mAccessToken;
	private long mAccessExpires;

	/** Tokens are issued locally, for any application id: the id is not kept. */
	public Facebook(String appId)
	{
	}

	public void setAppId(String appId)
	{
	}

	public String getAccessToken()
	{
		return mAccessToken;
	}

	public void setAccessToken(String token)
	{
		mAccessToken = token;
	}

	public long getAccessExpires()
	{
		return mAccessExpires;
	}

	public void setAccessExpires(long time)
	{
		mAccessExpires = time;
	}

	/** A token is held and has not expired (0 = no expiry). */
	public boolean isSessionValid()
	{
		return mAccessToken != null && (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener)
	{
		authorize(activity, permissions, 0, listener);
	}

	/**
	 * Signs in the device's local user: on the UI thread, a new token "<uid>.<random>" valid for
	 * 60 days is set, then listener.onComplete (access_token, expires_in) and onStop() run.
	 */
	public void authorize(final Activity activity, String[] permissions, int activityCode, final DialogListener listener)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run()
			{
				mAccessToken = localUserId(activity) + "." + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
				mAccessExpires = System.currentTimeMillis() + TOKEN_LIFETIME;
				Bundle values = new Bundle();
				values.putString("access_token", mAccessToken);
				values.putString("expires_in", String.valueOf(TOKEN_LIFETIME / 1000));
				listener.onComplete(values);
				listener.onStop();
			}
		});
	}

	/**
	 * authorize() starts no activity here, so no activity result belongs to sign-in and there is
	 * nothing to finish.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data)
	{
	}

	/**
	 * Shows no page: on the UI thread the dialog completes when a session is valid, otherwise it
	 * fails with an OAuth error; onStop() follows either way.
	 */
	public void dialog(Context context, String action, Bundle parameters, final DialogListener listener)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run()
			{
				if (isSessionValid())
					listener.onComplete(new Bundle());
				else
					listener.onFacebookError(new FacebookError("An active access token is required", 190));
				listener.onStop();
			}
		});
	}

	/** The local user's id: made once per device and kept in the stand-in's preferences. */
	private static String localUserId(Context ctx)
	{
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String uid = prefs.getString(KEY_UID, null);
		if (uid == null)
		{
			uid = String.valueOf(100000000000000L + random.nextInt(Integer.MAX_VALUE));
			prefs.edit().putString(KEY_UID, uid).commit();
		}
		return uid;
	}

	public static interface DialogListener
	{
		public void onComplete(Bundle values);

		public void onFacebookError(FacebookError e);

		public void onError(DialogError e);

		public void onCancel();

		/** Called last, after the one outcome callback, when the dialog closes. */
		public void onStop();
	}
}
