// Stand-in for the Facebook Android SDK's AsyncFacebookRunner. Graph requests are answered
// locally from the session's token (no network); like the SDK, each call runs on its own
// background thread and calls the listener there.
package com.facebook.android;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

import android.content.Context;

public class AsyncFacebookRunner
{
	private Facebook fb;

	public AsyncFacebookRunner(Facebook fb)
	{
		this.fb = fb;
	}

	/**
	 * "me" (or the user's own id) answers {"id": uid} for the user the token was issued to (tokens
	 * are "<uid>.<random>"); with no valid session, or for other paths, the answer is a Graph error
	 * object.
	 */
	public void request(final String graphPath, final RequestListener listener)
	{
		new Thread() {
			public void run()
			{
				listener.onComplete(graph(graphPath), null);
			}
		}.start();
	}

	/** Drops the session's token and answers "true". */
	public void logout(Context context, final RequestListener listener)
	{
		new Thread() {
			public void run()
			{
				fb.setAccessToken(null);
				fb.setAccessExpires(0);
				listener.onComplete("true", null);
			}
		}.start();
	}

	private String graph(String graphPath)
	{
		String token = fb.getAccessToken();
		if (!fb.isSessionValid() || token.indexOf('.') < 0)
			return error("OAuthException", "An active access token is required", 190);
		String uid = token.substring(0, token.indexOf('.'));
		if (graphPath.equals("me") || graphPath.equals(uid))
			return "{\"id\":" + JSONObject.quote(uid) + "}";
		return error("GraphMethodException", "Unsupported request: " + graphPath, 100);
	}

	private static String error(String type, String message, int code)
	{
		return "{\"error\":{\"type\":" + JSONObject.quote(type) + ",\"message\":" + JSONObject.quote(message) + ",\"code\":" + code + "}}";
	}

	public static interface RequestListener
	{
		public void onComplete(String response, Object state);

		public void onIOException(IOException e, Object state);

		public void onFileNotFoundException(FileNotFoundException e, Object state);

		public void onMalformedURLException(MalformedURLException e, Object state);

		public void onFacebookError(FacebookError e, Object state);
	}
}
