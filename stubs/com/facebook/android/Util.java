// Stand-in for the Facebook Android SDK's Util (only parseJson, which reads Graph answers).
package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util
{
	/** Parses a Graph answer; an answer carrying "error" is thrown as a FacebookError. */
	public static JSONObject parseJson(String response) throws JSONException, FacebookError
	{
		JSONObject json = new JSONObject(response);
		if (json.has("error"))
		{
			JSONObject error = json.getJSONObject("error");
			throw new FacebookError(error.getString("message"), error.optInt("code"));
		}
		return json;
	}
}
