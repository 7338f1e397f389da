/*
 * Parses the end-of-game result: an insurance win, a counted list of dealer hand statuses, and one
 * HandWinData per player hand. Each nested hand reads its own keys under an indexed sub-prefix
 * built here.
 */
package com.telletia.blackjack.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.DataObject;

public class EndGameData extends DataObject {

	public HandWinData[] playerHands;
	public int insuranceWin;
	public int[] dealerHandStatus;
		
	public EndGameData(StringProtocol st, String prefix, EnumWrapperGen objType) throws Exception
	{
		super(st, prefix, objType);
		
		insuranceWin = st.getKeyInt(prefix + "InsuranceWin", false);

		// The dealer statuses use indexed keys with no dot, such as DealerHandStatus0.
		String sPrefix = prefix + "DealerHandStatus";
		int count = st.getKeyInt(sPrefix + "." + KEY_NAME_COUNT, true);
		dealerHandStatus = new int[count];
		for (int i = 0; i < dealerHandStatus.length; i++)
		{
			dealerHandStatus[i]= st.getKeyInt(sPrefix + i, true);
		}
		
		sPrefix = prefix + "PlayerHands";
		int playerHandsCount = st.getKeyInt(sPrefix + "." + KEY_NAME_COUNT, true);
		playerHands = new HandWinData[playerHandsCount];
		for (int i = 0; i < playerHands.length; i++)
		{
			// The sub-prefix ends with a dot, so the first hand reads PlayerHands0.Status and
			// PlayerHands0.WinAmount; null is passed as the object type.
			playerHands[i] = new HandWinData(st, sPrefix + i + ".", null);
		}
	}

	@Override
	public void toString(StringBuffer sb)
	{
		super.toString(sb);
		// The print order (hands, insurance, dealer) differs from the read order.
		printObjectArray(sb, "playerHands", playerHands);
		sb.append("insuranceWin = " + insuranceWin);
		sb.append("\n");
		printIntArray(sb, "dealerHandStatus", dealerHandStatus);
		sb.append("----\n");
	}
}
