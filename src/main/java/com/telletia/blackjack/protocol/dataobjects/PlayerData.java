/*
 * Parses one player's state: an id, a counted list of hands, the total bet, the balance and the
 * current active hand. Each hand is a PlayerHandData that reads its own keys under an indexed
 * sub-prefix.
 */
package com.telletia.blackjack.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.DataObject;

public class PlayerData extends DataObject
{

	public String  playerId;
	public PlayerHandData[] hands; 
	public int totalBet;
	public long balance;
	public int currentActiveHand;
	
	public PlayerData(StringProtocol st, String prefix, EnumWrapperGen objType) throws Exception
	{
		super(st, prefix, objType);
		
		playerId = st.getKeyString(prefix + "PlayerId", true);
		
		String sPrefix = prefix + "Hands";
		int count = st.getKeyInt(sPrefix + "." + KEY_NAME_COUNT, true);
		hands = new PlayerHandData[count];
		for (int i = 0; i < hands.length; i++)
		{
			// Unlike the other nested readers, this sub-prefix has no trailing dot (for example
			// Hands0), because PlayerHandData adds the dot itself; the keys become
			// Hands0.HandValue and Hands0.Cards0.
			hands[i] = new PlayerHandData(st, sPrefix + i, null);
		}
		// totalBet is read as an int with the flag false, while balance is read as a long.
		totalBet = st.getKeyInt(prefix + "TotalBet", false);
		balance = st.getKeyLong(prefix + "Balance", true);
		currentActiveHand = st.getKeyInt(prefix + "CurrentActiveHand", true);
	}
	

	@Override
	public void toString(StringBuffer sb)
	{
		super.toString(sb);
		// Hands are printed before the scalar fields, although they are read after playerId.
		printObjectArray(sb, "hands", hands);
		sb.append("playerId = " + playerId);
		sb.append("\n");
		sb.append("totalBet = " + totalBet);
		sb.append("\n");
		sb.append("balance = " + balance);
		sb.append("\n");
		sb.append("currentActiveHand = " + currentActiveHand);
		sb.append("----\n");
	}

	
}
