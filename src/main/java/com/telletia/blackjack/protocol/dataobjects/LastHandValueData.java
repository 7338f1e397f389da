/*
 * Carries the value of the last hand as a string, together with an integer identifying the current
 * hand, both read under the caller's prefix.
 */
package com.telletia.blackjack.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.DataObject;

public class LastHandValueData extends DataObject
{
	public String handValue;
	
	public int currentHand;
	
	public LastHandValueData(StringProtocol st, String prefix, EnumWrapperGen objType) throws Exception
	{
		super(st, prefix, objType);
		
		// The hand value is kept as text, so any formatting sent on the wire is kept as it is.
		handValue = st.getKeyString(prefix + "HandValue", true);
		currentHand = st.getKeyInt(prefix + "CurrentHand", true);
	}
	
	@Override
	public void toString(StringBuffer sb)
	{
		super.toString(sb);
		sb.append("handValue = " + handValue);
		sb.append("\n");
		sb.append("currentHand = " + currentHand);
		sb.append("----\n");
	}
}
