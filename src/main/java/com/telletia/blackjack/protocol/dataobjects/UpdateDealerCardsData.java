/*
 * Parses an update of the dealer's cards: the card codes, a hand-value string for each card
 * position and a hand status that falls back to -1 when absent. toString prints both arrays for
 * logging.
 */
package com.telletia.blackjack.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.DataObject;

public class UpdateDealerCardsData extends DataObject { 

	public int[] cards;
	public String[] handValue;
	public int handStatus;

	public UpdateDealerCardsData(StringProtocol st, String prefix, EnumWrapperGen wg) throws Exception {
		
        super(st,prefix,wg);
		String key = prefix+"Cards";
		String valueKey = prefix+"HandValue";
		handStatus = st.getKeyInt(prefix+"HandStatus", false, -1);
		int len = st.getKeyInt(key + "." + KEY_NAME_COUNT, true);
		
		// cards and handValue always share one length, the count at Cards.<KEY_NAME_COUNT>; entry
		// i reads Cards<i> and HandValue<i>, e.g. "D.Cards1" and "D.HandValue1".
		cards = new int[len];
		handValue = new String[len];
		for (int i=0;i<cards.length;i++) {
			cards[i] = st.getKeyInt(key+i, true);
			handValue[i] = st.getKeyString(valueKey+i, true);
		}
	}
	
	public void toString(StringBuffer sb){
		super.toString(sb);
		printIntArray(sb, "cards", cards); sb.append("\n");
		printStringArray(sb,"handValue",handValue);
		sb.append("----\n");
	}
}
