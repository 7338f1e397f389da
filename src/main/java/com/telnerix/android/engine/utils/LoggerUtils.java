/*
 * Singleton facade that forwards debug and error messages to android.util.Log under a tag given by
 * the caller.
 */
package com.telnerix.android.engine.utils;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log used by the engine; debug parts are joined with spaces.
 */
public class LoggerUtils {

    private static final LoggerUtils instance = new LoggerUtils();

    public static LoggerUtils getInstance() {
        return instance;
    }

    /**
     * For example, debug(tag, "a", "HTTP", "200") logs "a HTTP 200". With no parts the message is
     * empty, and a null part is appended as "null".
     */
    public void debug(String tag, String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (sb.length() > 0)
                sb.append(' ');
            sb.append(part);
        }
        Log.d(tag, sb.toString());
    }

    public void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public void error(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
