/*
 * Holds one player's row in a player list, either parsed from the protocol's key/value data under
 * a caller-given prefix or built locally as a stub. The parsing constructor reads each field from
 * a key made by appending a fixed name to the prefix, and nested achievement data is parsed under
 * its own sub-prefix. toString writes every field back out as readable lines for logging. The
 * integer constants are the codes held in actionStatus and onlineStatus, plus a set of
 * buddy-action codes.
 */
package com.telletia.blackjack.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.AchievementData;
import com.telletia.infra.protocol.dataobjects.DataObject;

public class PlayerInfoItemData extends DataObject {

	/**
	 * Codes held in actionStatus, read from the ActionStatus key.
	 */
	public static final int ACTION_STATUS_NONE = 0;
	public static final int ACTION_STATUS_FRIEND = 1;
	public static final int ACTION_STATUS_PENDING = 2;
	public static final int ACTION_STATUS_ADD = 3;
	
	/**
	 * Online codes start at 1, so the parsed fallback of -1 in onlineStatus stays apart from all
	 * three.
	 */
	public static final int ONLINE_STATUS_OFFLINE = 1;
	public static final int ONLINE_STATUS_ONLINE = 2;
	public static final int ONLINE_STATUS_PLAYING = 3;

	public static final int BUDDY_ACTION_MORE = 0;
	public static final int BUDDY_ACTION_JOIN = 1;
	public static final int BUDDY_ACTION_REMOVE = 2;
	public static final int BUDDY_ACTION_ACCEPT = 3;
	public static final int BUDDY_ACTION_REJECT = 4;
	public static final int BUDDY_ACTION_ADD = 5;
	
	public String name;
	public String id;
	/**
	 * True only through the local constructor; the parsing constructor never sets it, so parsed
	 * entries keep false.
	 */
	public boolean isStub;	
	public String imageUrl;
	public String date;
	public int rank;
	public AchievementData lastAchievement;
	public int actionStatus;
	public String description;
	public long balance;
	public int onlineStatus;
	public int gameType;
	public long experience;
	public int position;
	
	// Entry built locally, not parsed from the server
	public PlayerInfoItemData(boolean isStub) {
		// Only id is set, to an empty string; name, imageUrl and the other strings stay null,
		// numbers stay zero and lastAchievement stays null.
		this.isStub = isStub;
		id = "";
	}
	
	/**
	 * Keys are the prefix plus a fixed name: with prefix "P." the fields come from "P.Name",
	 * "P.Id", "P.ImageUrl", "P.Rank" and so on.
	 */
	public PlayerInfoItemData(StringProtocol st, String prefix, EnumWrapperGen wg) throws Exception {
        super(st,prefix,wg);
        
        name = st.getKeyString(prefix+"Name", true);
        id = st.getKeyString(prefix+"Id", true);
        imageUrl = st.getKeyString(prefix+"ImageUrl", true);
        rank = st.getKeyInt(prefix+"Rank", true);
        
        // The achievement is built only when its Url key exists, so lastAchievement is otherwise
        // null, and toString checks for that before expanding it.
        if (st.containsKey(prefix+"LastAchievement.Url")){
        	lastAchievement = new AchievementData(st, prefix + "LastAchievement.", null);
        }
        
        // From here most keys pass false with a fallback: strings fall back to "", balance,
        // experience and position to 0, onlineStatus and gameType to -1.
        date = st.getKeyString(prefix+"Date", false, "");
        actionStatus = st.getKeyInt(prefix+"ActionStatus", true);
        description = st.getKeyString(prefix+"Description", false, "");
        balance = st.getKeyLong(prefix+"Balance", false, 0);
        onlineStatus = st.getKeyInt(prefix+"OnlineStatus", false, -1);
        gameType = st.getKeyInt(prefix+"GameType", false, -1);
        experience = st.getKeyLong(prefix+"Experience", false, 0);
        position = st.getKeyInt(prefix+"Position", false, 0);
	}

	public void toString(StringBuffer sb){
		super.toString(sb);
		// The id field is printed under the label accountId.
		sb.append("accountId = " + id); sb.append("\n");
		sb.append("name = " + name); sb.append("\n");
		sb.append("imageUrl = " + imageUrl); sb.append("\n");
		sb.append("date = " + date); sb.append("\n");
		sb.append("rank = " + rank); sb.append("\n");
		sb.append("lastAchievement = " + lastAchievement); sb.append("\n");
		if (lastAchievement != null)
			lastAchievement.toString(sb);
		sb.append("actionStatus = " + actionStatus); sb.append("\n");
		sb.append("description = " + description); sb.append("\n");
		sb.append("balance = " + balance); sb.append("\n");
		sb.append("onlineStatus = " + onlineStatus); sb.append("\n");
		sb.append("gameType = " + gameType); sb.append("\n");
		sb.append("experience = " + experience); sb.append("\n");
		sb.append("position = " + position); sb.append("\n");
		sb.append("----\n");
	}
}
