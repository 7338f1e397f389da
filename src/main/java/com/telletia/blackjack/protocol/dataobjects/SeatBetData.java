package com.telletia.blackjack.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.DataObject;

/**
 * Parses one seat's bet from the protocol data: an integer id and a long amount, read from the
 * keys Id and Amount after the caller's prefix, with toString printing both lines and a separator.
 */
public class SeatBetData extends DataObject {

	public int id;
	public long amount;
	
	public SeatBetData(StringProtocol st, String prefix, EnumWrapperGen wg) throws Exception {
        super(st,prefix,wg);		
		
		id = st.getKeyInt(prefix+"Id",true);
		amount = st.getKeyLong(prefix + "Amount", true);
		
	}
	
	public void toString(StringBuffer sb){
		super.toString(sb);
		sb.append("id = " + id); sb.append("\n");
		sb.append("amount = " + amount); sb.append("\n");
		sb.append("----\n");
	}	

}
