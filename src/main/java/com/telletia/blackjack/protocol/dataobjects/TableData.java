/*
 * Parses the state of one table: its name and id, the seated player, the pot amounts, the
 * insurance bet and, when present, the dealer's hand. Nested objects are parsed by their own
 * classes under sub-prefixes built from this prefix.
 */
package com.telletia.blackjack.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.DataObject;

public class TableData extends DataObject {

	public String name;
	public String id;
	public PlayerData player;
	public long[] pots;
	public int insuranceBet;
	public PlayerHandData dealerHand;
	
	public TableData (StringProtocol st, String prefix, EnumWrapperGen wg) throws Exception {

        super(st,prefix,wg);
		name = st.getKeyString(prefix+"Name", true);
		id = st.getKeyString(prefix+"Id", true);
		
		String key = prefix+"Player";
		// Player fields are read under "Player.", so player is always set after construction,
		// which toString relies on when it expands it.
		player = new PlayerData(st, key+".", null);
		
		key = prefix+"Pots";
		// Pot i is a plain long read from the key Pots followed by i, e.g. "T.Pots0", rather than
		// a nested object.
		int len = st.getKeyInt(key + "." + KEY_NAME_COUNT, true);
		pots = new long[len];		
		for (int i=0;i<pots.length;i++) {

			pots[i] = st.getKeyLong(key+i, false);			
		}
		
		insuranceBet = st.getKeyInt(prefix+"InsuranceBet", false);
		// The dealer hand is only present once it has a value
		if (st.getKeyString(prefix+"DealerHand.HandValue", false) != null) {
			key = prefix+"DealerHand";
			dealerHand = new PlayerHandData(st, key, null);
		}
		
	}
	
	public void toString(StringBuffer sb) {
		super.toString(sb);
		sb.append("name = " + name); sb.append("\n");
		sb.append("tableId = " + id); sb.append("\n");
		sb.append("player = " + player); sb.append("\n");
		player.toString(sb);
		printLongArray(sb, "pots", pots); sb.append("\n");
		sb.append("insuranceBet = " + insuranceBet); sb.append("\n");
		// dealerHand may be null here, so only its string form is appended; it is not expanded
		// like player.
		sb.append("dealerHand = " + dealerHand);
		
		sb.append("----\n");
	}
}
