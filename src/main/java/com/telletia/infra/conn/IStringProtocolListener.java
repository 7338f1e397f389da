package com.telletia.infra.conn;

/**
 * Receives what a StringProtocolConnector reads from the server and the loss of its connection.
 */
public interface IStringProtocolListener {
	/**
	 * Called from the connector's reader thread with each frame received (a type-0 bundle).
	 */
	void stringProtocolResponse(StringProtocolBundle[] messages);

	/**
	 * @param errorConnection 1 the socket was lost while a session existed, 2 the socket was lost
	 *            with no session, 3 an unrecoverable transport error
	 */
	void connectionProblem(Exception e, int errorConnection);
}
