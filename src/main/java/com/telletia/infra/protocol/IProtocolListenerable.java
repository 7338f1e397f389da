/*
 * The source side for IProtocolListener: listeners subscribe to it and leave, it takes data
 * objects to forward, and its protocol data can be switched on or off; the INIT_CODE_ values name
 * kinds of start-up.
 */
package com.telletia.infra.protocol;

import com.telletia.infra.protocol.dataobjects.DataObject;

public interface IProtocolListenerable {
	
	public static final int INIT_CODE_REGULAR = 0;
	public static final int INIT_CODE_AUTO_RELOGIN = 1;
	public static final int INIT_CODE_MANUALLY_RELOGIN = 2;
	public static final int INIT_CODE_MANUALLY_LOGIN = 3;
	public static final int INIT_CODE_PARSING_RECOVERY = 4;
	
	public abstract void subscribeListener(IProtocolListener pl);
	public abstract void unSubscribeListener(IProtocolListener pl);
	public abstract void addForwardDataObject(DataObject dataObj);
	public abstract void setActivateProtocolData(boolean activate);
	
	
}
