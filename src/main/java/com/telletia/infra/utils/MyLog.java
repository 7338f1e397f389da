package com.telletia.infra.utils;

import android.util.Log;

/**
 * Logging through android.util.Log. The tag is the given String, or the simple class name of the
 * given object.
 */
public class MyLog {

	public static void printLog(Object tag, String... msgs) {
		String t = tag(tag);
		for (String m : msgs)
			Log.d(t, String.valueOf(m));
	}

	public static void printException(Object tag, Throwable e) {
		Log.e(tag(tag), String.valueOf(e), e);
	}

	public static void printException(Object tag, Throwable e, String msg) {
		Log.e(tag(tag), msg, e);
	}

	private static String tag(Object tag) {
		if (tag instanceof String)
			return (String) tag;
		if (tag == null)
			return "MyLog";
		String name = tag.getClass().getSimpleName();
		return (name.length() > 0) ? name : tag.getClass().getName();
	}
}
