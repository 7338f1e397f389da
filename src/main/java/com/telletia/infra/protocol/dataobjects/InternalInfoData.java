package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.protocol.EnumWrapperGen;

/**
 * Information from the client itself about a message, not from the server.
 */
public class InternalInfoData extends DataObject {
	public String messageType;
	public long sendTime;
	public boolean isSynchronic;
	public String message;

	public InternalInfoData(EnumWrapperGen ew, String messageType, long sendTime, boolean isSynchronic, String message) {
		super(ew);
		this.messageType = messageType;
		this.sendTime = sendTime;
		this.isSynchronic = isSynchronic;
		this.message = message;
	}
}
