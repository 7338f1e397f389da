/*
 * Parses one category of a player list, such as buddies, hall of fame or leader board, with its
 * title, list code and paging fields. The players on the page are parsed one by one as
 * PlayerInfoItemData, each under its own indexed prefix, then the viewer's position is read last.
 */
package com.telletia.blackjack.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.DataObject;

import java.util.Vector;

public class PlayerInfoListCategoryData extends DataObject {


	public String title;
	public int category;
	public int listCode;
	public int totalCount;
	public int startIndex;
	public PlayerInfoItemData[] players;
	public int playerPosition;	
	public static final int CATEGORY_BUDDIES = 1;
	public static final int CATEGORY_HALL_OF_FAME = 2;
	public static final int CATEGORY_LEADER_BOARD = 3;
	
	public Vector<PlayerInfoItemData> playersVec;

	public PlayerInfoListCategoryData(StringProtocol st, String prefix, EnumWrapperGen wg) throws Exception {
        super(st,prefix,wg);
		
		title = st.getKeyString(prefix +"Title", true);
		category = st.getKeyInt(prefix + "Category", true);
		listCode = st.getKeyInt(prefix + "ListCode", true);
		totalCount = st.getKeyInt(prefix + "TotalCount", true);
		startIndex = st.getKeyInt(prefix + "StartIndex", true);

		
		String key = prefix + "Players";
		// The count sits at Players.<KEY_NAME_COUNT>; with prefix "L." and a count of 2, players
		// come from "L.Players0." and "L.Players1.". A count of 0 gives an empty array, not null.
		int len = st.getKeyInt(key + "." + KEY_NAME_COUNT, true);
		players = new PlayerInfoItemData[len];
		
		for (int i=0;i<players.length;i++) {
			players[i] = new PlayerInfoItemData(st, key + i + ".", null);
		}
		
		// Falls back to -1 when the Position key is absent.
		playerPosition = st.getKeyInt(prefix + "Position", false,-1);

	}

	public void toString(StringBuffer sb){
		super.toString(sb);
		sb.append("title = " + title); sb.append("\n");
		sb.append("category = " + category); sb.append("\n");
		sb.append("listCode = " + listCode); sb.append("\n");
		sb.append("totalCount = " + totalCount); sb.append("\n");
		sb.append("startIndex = " + startIndex); sb.append("\n");
		sb.append("playerPosition = " + playerPosition); sb.append("\n");
		// Players are printed under the label "buddies" whatever the category.
		printObjectArray(sb, "buddies", players);
		sb.append("----\n");
	}
}
