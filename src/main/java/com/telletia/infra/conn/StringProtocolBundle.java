package com.telletia.infra.conn;

/**
 * One message of the game protocol together with how it is sent: type 0 is a StringProtocol
 * text, received or to be sent.
 */
public class StringProtocolBundle {
	private final int type;
	private String message;
	private String messageType;
	private long sendTime;
	private boolean synchronic;
	private Enum expectedResponse;
	private boolean mustSession;
	/** times the connector has written this bundle to the socket */
	volatile int sendRetries;

	public StringProtocolBundle(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public long getSendTime() {
		return sendTime;
	}

	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}

	public boolean isSynchronic() {
		return synchronic;
	}

	public void setSynchronic(boolean synchronic) {
		this.synchronic = synchronic;
	}

	public Enum getExpectedResponse() {
		return expectedResponse;
	}

	public void setExpectedResponse(Enum expectedResponse) {
		this.expectedResponse = expectedResponse;
	}

	public boolean isMustSession() {
		return mustSession;
	}

	public void setMustSession(boolean mustSession) {
		this.mustSession = mustSession;
	}

	public int getSendRetries() {
		return sendRetries;
	}
}
