/*
 * Parses an update of a player's totals: the total bet and total win, each falling back to 0 when
 * absent, and the balance, which passes true. toString prints all three for logging.
 */
package com.telletia.blackjack.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.DataObject;

public class UpdatePlayerData extends DataObject {

	public int totalBet;
	public long totalWin;
	public long balance; 
	
	public UpdatePlayerData(StringProtocol st, String prefix, EnumWrapperGen wg) throws Exception {
        super(st,prefix,wg);
		
		totalBet = st.getKeyInt(prefix+"TotalBet",false, 0);
		totalWin = st.getKeyLong(prefix+"TotalWin",false, 0);
		balance = st.getKeyLong(prefix+"Balance",true);
		
	}

	public void toString(StringBuffer sb){
		super.toString(sb);
		sb.append("totalBet = " + totalBet); sb.append("\n");
		sb.append("totalWin = " + totalWin); sb.append("\n");
		sb.append("balance = " + balance); sb.append("\n");
		sb.append("----\n");
	}
}
