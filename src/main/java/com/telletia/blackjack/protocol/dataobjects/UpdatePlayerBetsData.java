/*
 * Parses an update of a player's betting state: the insurance bet, balance, total bet and the list
 * of pot amounts. toString prints all of them for logging.
 */
package com.telletia.blackjack.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.DataObject;

public class UpdatePlayerBetsData extends DataObject {

	public long[] pots;
	public int insuranceBet;
	public long balance;
	public int totalBet;
	
	public UpdatePlayerBetsData(StringProtocol st, String prefix, EnumWrapperGen wg) throws Exception {
        super(st,prefix,wg);
		// InsuranceBet passes false and no fallback, while Balance and TotalBet pass true.
		insuranceBet = st.getKeyInt(prefix+"InsuranceBet",false);
		balance = st.getKeyLong(prefix+"Balance",true);
		totalBet = st.getKeyInt(prefix+"TotalBet",true);
		
		String key = prefix+"Pots";
		// The count sits at Pots.<KEY_NAME_COUNT>; each amount is read from Pots followed by its
		// index, e.g. "B.Pots0", and passes true here, whereas TableData passes false for the same
		// kind of key.
		int len = st.getKeyInt(key + "." + KEY_NAME_COUNT, true);
		pots = new long[len];
		for (int i=0;i<pots.length;i++) {

			pots[i] = st.getKeyLong(key+i, true);
			
		}
		
	}
	
	public void toString(StringBuffer sb){
		super.toString(sb);
		printLongArray(sb, "pots", pots); sb.append("\n");
		sb.append("insuranceBet = " + insuranceBet); sb.append("\n");
		sb.append("balance = " + balance); sb.append("\n");
		sb.append("totalBet = " + totalBet);sb.append("----\n");
	}
}
