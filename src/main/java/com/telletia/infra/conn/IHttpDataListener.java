package com.telletia.infra.conn;

import java.io.DataInputStream;

/**
 * Receives a downloaded body: dis holds the whole body, or is null when the download failed.
 */
public interface IHttpDataListener {
	void httpDataReceiver(DataInputStream dis, HttpDataBundle data);
}
