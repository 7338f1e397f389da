// Stand-in for the Facebook Android SDK's DialogError (a Facebook dialog that failed to load).
package com.facebook.android;

public class DialogError extends Throwable
{
	private static final long serialVersionUID = 1L;

	private int mErrorCode;

	public DialogError(String message, int errorCode)
	{
		super(message);
		mErrorCode = errorCode;
	}

	public int getErrorCode()
	{
		return mErrorCode;
	}
}
