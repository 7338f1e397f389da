package com.telletia.infra.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;

import com.telletia.infra.conn.StringProtocol;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Helpers shared by the applications: input checks, number format, bitmap regions, error log.
 */
public class AppGenUtils {
	/** anchors of drawRegion, as in J2ME Graphics */
	private static final int HCENTER = 1;
	private static final int VCENTER = 2;
	private static final int RIGHT = 8;
	private static final int BOTTOM = 32;

	private static final int LOG_TIMEOUT = 10000;
	private static final Pattern EMAIL = Pattern.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");

	/** where errors are posted, from the game settings */
	public static String LOG_URL;

	public static boolean isVibrationEnabled = true;

	/**
	 * @return the vibration setting in use, true until one is set
	 */
	public static boolean isVibrationEnabled() {
		return isVibrationEnabled;
	}

	public static boolean checkEmailFormat(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	/**
	 * @return true when every character is printable ASCII other than space
	 */
	public static boolean isProper(String text) {
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c <= ' ' || c > '~')
				return false;
		}
		return true;
	}

	/**
	 * @return the number with thousands separated by commas, e.g. 1234567 gives "1,234,567"
	 */
	public static String getNumberDividerFormat(long number) {
		return NumberFormat.getIntegerInstance(Locale.US).format(number);
	}

	/**
	 * Draws the w x h region of img at (xSrc, ySrc) with its top left corner at (xDst, yDst).
	 */
	public static void drawRegion(Canvas canvas, Bitmap img, int xSrc, int ySrc, int w, int h, int xDst, int yDst, Paint paint) {
		canvas.drawBitmap(img, new Rect(xSrc, ySrc, xSrc + w, ySrc + h), new Rect(xDst, yDst, xDst + w, yDst + h), paint);
	}

	/**
	 * As above, (xDst, yDst) being the point of the region given by anchor (TOP|LEFT is 20).
	 */
	public static void drawRegion(Canvas canvas, Bitmap img, int xSrc, int ySrc, int w, int h, int xDst, int yDst, int anchor, Paint paint) {
		if ((anchor & HCENTER) != 0)
			xDst -= w / 2;
		else if ((anchor & RIGHT) != 0)
			xDst -= w;
		if ((anchor & VCENTER) != 0)
			yDst -= h / 2;
		else if ((anchor & BOTTOM) != 0)
			yDst -= h;
		drawRegion(canvas, img, xSrc, ySrc, w, h, xDst, yDst, paint);
	}

	/**
	 * Posts an error report to url (nothing when url is null) as StringProtocol text, from a
	 * background thread; when synchronous, waits for it to end.
	 */
	public static void postErrorToServer(final String url, Throwable e, String data, String extra, String version,
			Context ctx, boolean synchronous) {
		if (url == null)
			return;
		final StringProtocol st = new StringProtocol();
		st.put("Version", version);
		if (ctx != null)
			st.put("Package", ctx.getPackageName());
		st.put("Device", Build.MODEL);
		st.put("Data", data);
		st.put("Extra", extra);
		if (e != null) {
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			st.put("Exception", sw.toString());
		}
		Thread t = new Thread("PostError") {
			public void run() {
				HttpURLConnection con = null;
				try {
					con = (HttpURLConnection) new URL(url).openConnection();
					con.setConnectTimeout(LOG_TIMEOUT);
					con.setReadTimeout(LOG_TIMEOUT);
					con.setDoOutput(true);
					con.setRequestMethod("POST");
					con.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
					OutputStream out = con.getOutputStream();
					out.write(st.toString().getBytes("UTF-8"));
					out.close();
					MyLog.printLog(AppGenUtils.class.getSimpleName(), "postErrorToServer: HTTP " + con.getResponseCode());
				} catch (Exception ex) {
					MyLog.printException(AppGenUtils.class.getSimpleName(), ex, "postErrorToServer");
				} finally {
					if (con != null)
						con.disconnect();
				}
			}
		};
		t.start();
		if (synchronous) {
			try {
				t.join(2 * LOG_TIMEOUT);
			} catch (InterruptedException ex) {
				MyLog.printException(AppGenUtils.class.getSimpleName(), ex);
			}
		}
	}
}
