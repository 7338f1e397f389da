/*
 * Parses one hand: its value as text, a status code and a counted list of card integers. The
 * caller passes a prefix with no trailing dot, so every key here begins with a dot.
 */
package com.telletia.blackjack.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.DataObject;

public class PlayerHandData extends DataObject
{

	/**
	 * The status codes run from CLOSE (0) to BLACK_JACK (4).
	 */
	public static final int HAND_STATUS_CLOSE = 0;
	
	public static final int HAND_STATUS_PLAYING = 1;
	public static final int HAND_STATUS_STAY = 2;
	public static final int HAND_STATUS_BUST = 3;
	public static final int HAND_STATUS_BLACK_JACK = 4;
	
	public String handValue;
	public int status;
	public int[] cards;
	
	public PlayerHandData(StringProtocol st, String prefix, EnumWrapperGen objType) throws Exception
	{
		super(st, prefix, objType);
		
		// The leading dot joins the key to a prefix such as Hands0, giving Hands0.HandValue.
		handValue = st.getKeyString(prefix + ".HandValue", true);
		status = st.getKeyInt(prefix + ".Status", true);
		
		// Card keys follow the pattern Hands0.Cards0, Hands0.Cards1 and so on, and the count comes
		// from Hands0.Cards. + KEY_NAME_COUNT.
		String sPrefix = prefix + ".Cards";
		int cardsCount = st.getKeyInt(sPrefix + "." + KEY_NAME_COUNT, true);
		cards = new int[cardsCount];
		for (int i = 0; i < cards.length; i++)
		{
			cards[i] = st.getKeyInt(sPrefix + i, true);
		}
	}

	@Override
	public void toString(StringBuffer sb)
	{
		super.toString(sb);
		sb.append("handValue = " + handValue);
		sb.append("\n");
		sb.append("status = " + status);
		sb.append("\n");
		printIntArray(sb, "cards", cards);
		sb.append("----\n");
	}
}
