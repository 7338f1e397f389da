package com.telletia.infra.conn;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * An HTTP download request: the URLs to fetch, the listeners to call with each body, an id and
 * extras the listeners read back.
 */
public class HttpDataBundle {
	final ArrayList<String> urls = new ArrayList<String>();
	final ArrayList<IHttpDataListener> listeners = new ArrayList<IHttpDataListener>();
	private final Hashtable<String, Object> extras = new Hashtable<String, Object>();
	private String dataId;

	public HttpDataBundle() {
	}

	public void addURL(String url) {
		urls.add(url);
	}

	public void addListener(IHttpDataListener listener) {
		listeners.add(listener);
	}

	public void addDataId(String dataId) {
		this.dataId = dataId;
	}

	public String getDataId() {
		return dataId;
	}

	public void addExtra(String key, Object value) {
		extras.put(key, value);
	}

	public Object getExtra(String key) {
		return extras.get(key);
	}
}
