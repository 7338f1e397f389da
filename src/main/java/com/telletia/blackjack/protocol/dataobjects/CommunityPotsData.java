/*
 * Reads a counted list of pot amounts as longs from prefix + "Pots." + KEY_NAME_COUNT and the
 * indexed keys Pots0, Pots1 and so on. The pattern matches the card list, but the values are long.
 */
package com.telletia.blackjack.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.DataObject;

public class CommunityPotsData extends DataObject
{
	public long[] pots;
	
	public CommunityPotsData(StringProtocol st, String prefix, EnumWrapperGen objType) throws Exception
	{
		super(st, prefix, objType);
		
		String sPrefix = prefix + "Pots";
		int count = st.getKeyInt(sPrefix + "." + KEY_NAME_COUNT, true);
		// A count of 0 leaves an empty array, so toString still has an array to print.
		pots = new long[count];
		for (int i = 0; i < pots.length; i++)
		{
			pots[i] = st.getKeyLong(sPrefix + i, true);
		}
	}

	@Override
	public void toString(StringBuffer sb)
	{
		super.toString(sb);
		printLongArray(sb, "pots", pots);
		sb.append("----\n");
	}
	
}
