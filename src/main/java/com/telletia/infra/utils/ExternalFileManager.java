package com.telletia.infra.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Text files kept outside the database: in the application's external files directory, or its
 * internal one when there is no external storage.
 */
public class ExternalFileManager {

	private static File file(Context ctx, String name) {
		File dir = ctx.getExternalFilesDir(null);
		if (dir == null)
			dir = ctx.getFilesDir();
		return new File(dir, name);
	}

	/**
	 * @return the file's text, or null when there is no such file
	 */
	public static String importFile(Context ctx, String name) throws Exception {
		File f = file(ctx, name);
		if (!f.exists())
			return null;
		FileInputStream in = new FileInputStream(f);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			return new String(out.toByteArray(), "UTF-8");
		} finally {
			in.close();
		}
	}

	public static void exportFile(Context ctx, String name, String content) throws Exception {
		File f = file(ctx, name);
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		try {
			out.write(content.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	public static void deleteFile(Context ctx, String name) throws IOException {
		File f = file(ctx, name);
		if (f.exists() && !f.delete())
			throw new IOException("cannot delete " + f);
	}
}
