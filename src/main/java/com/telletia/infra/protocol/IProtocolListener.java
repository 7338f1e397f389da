/*
 * Callbacks for a consumer of the protocol: it receives each parsed DataObject, is told of
 * problems with one of the PROTOCOL_PROBLEM_ codes as problemActionCode, and is told when a
 * request starts or stops.
 */
package com.telletia.infra.protocol;

import com.telletia.infra.protocol.dataobjects.DataObject;

public interface IProtocolListener {
	public static final int PROTOCOL_PROBLEM_RECONNECT = 0;
	public static final int PROTOCOL_PROBLEM_RESEND = 1;
	public static final int PROTOCOL_PROBLEM_LOGIN = 2;
	public static final int PROTOCOL_PROBLEM_FACEBOOK_LOGIN = 3;
	public static final int PROTOCOL_PROBLEM_FACEBOOK_CONNECT = 4;
	public static final int PROTOCOL_PROBLEM_IDLE_TIME = 5;
	
	public abstract boolean dataObjectReceiver(DataObject dataObject);
	public abstract void protocolProblem(String msg, int problemActionCode);
	public abstract void startRequest(boolean isSynchronic);
	public abstract void stopRequest();
	
}
