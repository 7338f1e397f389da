package com.telletia.infra.protocol;

public class ProtocolException extends Exception {
	private static final long	serialVersionUID	= 1L;

	public ProtocolException(String filedName) {
		this(filedName, null);
	}

	public ProtocolException(String filedName, String detailMessage) {
		// Parts are joined with no separator and null parts become empty, so (null, null) gives
		// just "ProtocolException at:".
		super("ProtocolException at:" + (filedName != null ? filedName : "")
				+ (detailMessage != null ? detailMessage : ""));
	}
}
