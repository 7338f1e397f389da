package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;

/**
 * The server's answer to a ServerNotify message. The last message notified is kept.
 */
public class ServerNotifyData extends DataObject {
	private static volatile String lastCallBackMsg;

	public ServerNotifyData(StringProtocol st, String prefix, EnumWrapperGen ew) throws Exception {
		super(st, prefix, ew);
	}

	public static void setLastCallBackMsg(String msg) {
		lastCallBackMsg = msg;
	}
}
