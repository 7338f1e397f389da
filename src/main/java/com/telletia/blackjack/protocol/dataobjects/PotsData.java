/*
 * Parses one pot from the protocol data: its integer id and long amount come from the keys Id and
 * Amount appended to the caller's prefix, and toString prints both for logging.
 */
package com.telletia.blackjack.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.DataObject;

public class PotsData extends DataObject {

	public int id;
	public long amount;
	
	public PotsData(StringProtocol st, String prefix, EnumWrapperGen wg) throws Exception {

        super(st,prefix,wg);
		id = st.getKeyInt(prefix+"Id",true);
		amount = st.getKeyLong(prefix+"Amount",true);
		
	}	

	public void toString(StringBuffer sb){
		super.toString(sb);
		sb.append("Pots Id = " + id); sb.append("\n");
		sb.append("Pot amount = " + amount); sb.append("----\n");
	}	
}
