/*
 * Holds the betting limits and a bit mask of the action buttons allowed in blackjack. An instance
 * is either parsed from a StringProtocol message or built locally from a small state code.
 * isBetOption tests the mask either way.
 */
package com.telletia.blackjack.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.DataObject;

public class BetOptionsData extends DataObject
{
	public long minBet;
	public long maxBet;
	public int gameButtons;

	/**
	 * The flags are distinct powers of two, so they can be ORed together; for example, STAY|HIT
	 * gives 3.
	 */
	public static final int ACTION_STAY = 1;
	public static final int ACTION_HIT = 2;
	public static final int ACTION_DOUBLE = 4;
	public static final int ACTION_SPLIT = 8;
	public static final int ACTION_INSURANCE = 16;
	public static final int ACTION_DEAL = 32;
	
	/**
	 * Fixes the limits at 100 and 1000 and picks buttons from s. Case 3 gives DEAL (32), case 1
	 * gives DOUBLE, STAY, HIT and SPLIT (15), and case 2 gives STAY and HIT (3). Any other value
	 * leaves the mask at 0.
	 */
	public BetOptionsData(int s, int m)
	{
		// test data
		minBet = 100;
		maxBet = 1000;
		
		switch (s)
		{
			case 3:
				gameButtons |= ACTION_DEAL;
				break;
			case 1:
				gameButtons |= ACTION_DOUBLE;
				gameButtons |= ACTION_STAY;
				gameButtons |= ACTION_HIT;
				gameButtons |= ACTION_SPLIT;
				break;
			case 2:
				gameButtons |= ACTION_STAY;
				gameButtons |= ACTION_HIT;
				break;
		}
	}
	public BetOptionsData(StringProtocol st, String prefix, EnumWrapperGen objType) throws Exception
	{
		super(st, prefix, objType);
		
		// Keys are the caller's prefix plus a field name; MinBet and MaxBet are read with the flag
		// false, and GameButtons with true.
		minBet = st.getKeyLong(prefix + "MinBet", false);
		maxBet = st.getKeyLong(prefix + "MaxBet", false);
		gameButtons = st.getKeyInt(prefix + "GameButtons", true);
	}
	
	public boolean isBetOption(int action)
	{
		// This is true if any bit of action is set, so a combined mask matches when even one
		// action is allowed; for example, with gameButtons 3, ACTION_DOUBLE gives 3&4 = 0, which
		// is false.
		return (gameButtons & action) != 0;
	}

	@Override
	public void toString(StringBuffer sb)
	{
		super.toString(sb);
		
		// The log labels say minRaise and maxRaise, but they print minBet and maxBet.
		sb.append("minRaise = " + minBet);
		sb.append("\n");
		sb.append("maxRaise = " + maxBet);
		sb.append("\n");
		sb.append("gameButtons = " + gameButtons);
		sb.append("\n");		
		
		sb.append("----\n");
	}

}
