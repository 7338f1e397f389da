/*
 * Reads a counted list of card integers. The count comes from prefix + "CommunityCards." +
 * KEY_NAME_COUNT. Each card comes from an indexed key with no dot before the index; for example,
 * prefix "T." gives T.CommunityCards0, T.CommunityCards1 and so on.
 */
package com.telletia.blackjack.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.DataObject;

public class CommunityCardsData extends DataObject
{

	public int[] communityCards;

	public CommunityCardsData(StringProtocol st, String prefix, EnumWrapperGen objType) throws Exception
	{
		super(st, prefix, objType);
		
		String sPrefix = prefix + "CommunityCards";
		int count = st.getKeyInt(sPrefix + "." + KEY_NAME_COUNT, true);
		// A count of 0 gives an empty array rather than null.
		communityCards = new int[count];
		for (int i = 0; i < communityCards.length; i++)
		{
			communityCards[i] = st.getKeyInt(sPrefix + i, true);
		}
	}

	@Override
	public void toString(StringBuffer sb)
	{
		super.toString(sb);

		printIntArray(sb, "communityCards", communityCards);
		sb.append("----\n");
	}
}
