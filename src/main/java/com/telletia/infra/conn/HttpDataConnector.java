package com.telletia.infra.conn;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;

import com.telletia.infra.utils.MyLog;

/**
 * Downloads the URLs of HttpDataBundles one after another on a worker thread (GET; a relative
 * URL is resolved against baseUrl) and hands each body, or null on failure, to the bundle's
 * listeners. Bundles sent with priority go before the others still waiting.
 */
public class HttpDataConnector implements Runnable {
	private static final int TIMEOUT = 10000;

	public static String baseUrl;

	private static HttpDataConnector instance;

	private final LinkedList<HttpDataBundle> priorityQueue = new LinkedList<HttpDataBundle>();
	private final LinkedList<HttpDataBundle> queue = new LinkedList<HttpDataBundle>();
	private boolean active = true;
	private Thread worker;

	private HttpDataConnector() {
	}

	public static synchronized HttpDataConnector getInstance() {
		if (instance == null)
			instance = new HttpDataConnector();
		return instance;
	}

	/**
	 * @param priority true to download it before the bundles sent without priority
	 */
	public synchronized void send(HttpDataBundle bundle, boolean priority) {
		if (priority)
			priorityQueue.add(bundle);
		else
			queue.add(bundle);
		startWorker();
	}

	/**
	 * A screen is active again: downloads go on, also after onDispose().
	 */
	public synchronized void changeConnectorState() {
		active = true;
		startWorker();
	}

	/**
	 * Drops the waiting downloads and stops the worker until changeConnectorState().
	 */
	public synchronized void onDispose() {
		active = false;
		priorityQueue.clear();
		queue.clear();
		notifyAll();
	}

	private void startWorker() {
		if (active && worker == null && !(priorityQueue.isEmpty() && queue.isEmpty())) {
			worker = new Thread(this, "HttpDataConnector");
			worker.start();
		}
	}

	public void run() {
		while (true) {
			HttpDataBundle bundle;
			synchronized (this) {
				if (!active || (priorityQueue.isEmpty() && queue.isEmpty())) {
					worker = null;
					return;
				}
				bundle = priorityQueue.isEmpty() ? queue.removeFirst() : priorityQueue.removeFirst();
			}
			for (String url : bundle.urls) {
				byte[] body = download(url);
				for (IHttpDataListener l : bundle.listeners) {
					try {
						l.httpDataReceiver((body != null) ? new DataInputStream(new ByteArrayInputStream(body)) : null, bundle);
					} catch (Exception e) {
						MyLog.printException(this, e, "httpDataReceiver " + url);
					}
				}
			}
		}
	}

	private byte[] download(String url) {
		HttpURLConnection con = null;
		try {
			URL u = (baseUrl != null) ? new URL(new URL(baseUrl), url) : new URL(url);
			con = (HttpURLConnection) u.openConnection();
			con.setConnectTimeout(TIMEOUT);
			con.setReadTimeout(TIMEOUT);
			int code = con.getResponseCode();
			if (code < 200 || code >= 300)
				throw new IOException("HTTP " + code + " for " + u);
			InputStream in = con.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			in.close();
			return out.toByteArray();
		} catch (Exception e) {
			MyLog.printException(this, e, "download " + url);
			return null;
		} finally {
			if (con != null)
				con.disconnect();
		}
	}
}
