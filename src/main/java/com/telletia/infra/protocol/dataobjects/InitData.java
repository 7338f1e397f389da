package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.protocol.EnumWrapperGen;

/**
 * Tells the screen that the API's init has ended; loginCode is one of the
 * IProtocolListenerable.INIT_CODE_* values.
 */
public class InitData extends DataObject {
	public int loginCode;

	public InitData(EnumWrapperGen ew, int loginCode) {
		super(ew);
		this.loginCode = loginCode;
	}
}
