/*
 * Holds the outcome of one hand: a status code and the amount won. It is read under a sub-prefix
 * that ends with a dot, as EndGameData builds it.
 */
package com.telletia.blackjack.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.DataObject;

public class HandWinData extends DataObject
{
	/**
	 * NONE (-1) lies outside the outcome codes 0 to 4 and is passed as the default value when
	 * Status is read.
	 */
	public static final int HAND_WIN_STATUS_NONE = -1;
	
	public static final int HAND_WIN_STATUS_LOSE = 0;
	public static final int HAND_WIN_STATUS_WIN = 1;
	public static final int HAND_WIN_STATUS_PUSH = 2;
	public static final int HAND_WIN_STATUS_BUST = 3;
	public static final int HAND_WIN_STATUS_BLACKJACK = 4;

	public int status;
	public long winAmount;

	public HandWinData(StringProtocol st, String prefix, EnumWrapperGen objType) throws Exception
	{
		super(st, prefix, objType);
		
		status = st.getKeyInt(prefix + "Status", true, HAND_WIN_STATUS_NONE);
		// WinAmount is read with the flag false and 0 as its default value.
		winAmount = st.getKeyLong(prefix + "WinAmount", false, 0);
		
	}
	
	@Override
	public void toString(StringBuffer sb)
	{
		super.toString(sb);
		sb.append("status = " + status);
		sb.append("\n");
		sb.append("winAmount = " + winAmount);
		sb.append("----\n");
	}
}
