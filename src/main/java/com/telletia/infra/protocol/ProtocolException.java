/*
 * Signals a protocol problem found at a named field.
 */
package com.telletia.infra.protocol;

public class ProtocolException extends Exception {
	private static final long	serialVersionUID	= 1L;

	public ProtocolException(String fieldName) {
		this(fieldName, null);
	}

	/**
	 * Parts are joined with no separator and null parts become empty, so ("Rank", "missing") gives
	 * "ProtocolException at:Rankmissing".
	 */
	public ProtocolException(String fieldName, String detailMessage) {
		super("ProtocolException at:" + (fieldName != null ? fieldName : "")
				+ (detailMessage != null ? detailMessage : ""));
	}
}
