/*
 * Parses an update of a player's cards: the index of the hand currently in play and one
 * PlayerHandData per hand, which toString prints for logging.
 */
package com.telletia.blackjack.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.DataObject;

public class UpdatePlayersCards extends DataObject {
	
	public int currentActiveHand;
	public PlayerHandData[] playerHands;
	
	public UpdatePlayersCards(StringProtocol st, String prefix, EnumWrapperGen wg) throws Exception {

        super(st,prefix,wg);

		currentActiveHand = st.getKeyInt(prefix+"CurrentActiveHand",true);
		
		String key = prefix+"PlayerHands";
		// The count sits at PlayerHands.<KEY_NAME_COUNT>; hand i is parsed under the prefix
		// PlayerHands followed by i, e.g. "U.PlayerHands0", with no dot appended here.
		int len = st.getKeyInt(key + "." + KEY_NAME_COUNT, true);
		
		playerHands = new PlayerHandData[len];
		for (int i=0;i<playerHands.length;i++) {

			playerHands[i] = new PlayerHandData(st, key+i, null);
		}
	}	
	
	public void toString(StringBuffer sb){
		super.toString(sb);
		printObjectArray(sb, "playerHands", playerHands); sb.append("\n");
		sb.append("currentActiveHand = " + currentActiveHand);sb.append("----\n");
	}	
}
