// Stand-in for the Facebook Android SDK's FacebookError (an error answered by Facebook).
package com.facebook.android;

public class FacebookError extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	private int mErrorCode;

	public FacebookError(String message)
	{
		super(message);
	}

	public FacebookError(String message, int errorCode)
	{
		super(message);
		mErrorCode = errorCode;
	}

	public int getErrorCode()
	{
		return mErrorCode;
	}
}
