/*
 * Parses a server error message through its parent class and supplies its own parsing of the
 * button list, building each button as a ButtonData.
 */
package com.telletia.blackjack.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.ServerErrorGenData;

public class ServerErrorData extends ServerErrorGenData {
	 
	public ServerErrorData (StringProtocol st, String prefix, EnumWrapperGen wg) throws Exception {
		super(st, prefix, wg);
	}

	/**
	 * Reads the count from Buttons.<KEY_NAME_COUNT>, then one ButtonData per index; with prefix
	 * "E." and a count of 2, buttons come from "E.Buttons0." and "E.Buttons1.".
	 */
	protected void parseButtons(StringProtocol st, String prefix)
	throws Exception {
		String key = prefix+"Buttons";
		int len = st.getKeyInt(key + "." + KEY_NAME_COUNT, true);
		buttons = new ButtonData[len];
		for (int i=0;i<buttons.length;i++) {
			buttons[i] = new ButtonData(st, key+i+".", null);
		}
	}
	
}
