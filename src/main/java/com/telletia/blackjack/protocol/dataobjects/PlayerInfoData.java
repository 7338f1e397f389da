/*
 * Parses a player's profile and stats: id, name, image URL, balance, rank, game counts, win
 * percentage and experience. Each value is read from the caller's prefix plus a key name. toString
 * prints the same fields, one per line.
 */
package com.telletia.blackjack.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.DataObject;

public class PlayerInfoData extends DataObject
{

	/**
	 * These status codes start at 1, and no field of this class holds them.
	 */
	public static final int PLAYER_STATUS_NONE = 1;
	public static final int PLAYER_STATUS_ADD = 2;
	public static final int PLAYER_STATUS_PENDING = 3;
	
	public String id;
	public String name;
	
	public String imageUrl;
	
	public long balance;
	public int rank;
	public int gamesPlayed;
	public int gamesWon;
	public int gamesBJ;
	public int gamesWinPercent;
	public int experience;
	
	public PlayerInfoData(StringProtocol st, String prefix, EnumWrapperGen objType) throws Exception
	{
		super(st, prefix, objType);

		// Every key in this class is read with the same flag, true.
		id = st.getKeyString(prefix + "Id", true);
		name = st.getKeyString(prefix + "Name", true);
		imageUrl = st.getKeyString(prefix + "ImageUrl", true);
		balance = st.getKeyLong(prefix + "Balance", true);
		rank = st.getKeyInt(prefix + "Rank", true);
		gamesPlayed = st.getKeyInt(prefix + "GamesPlayed", true);
		gamesWon = st.getKeyInt(prefix + "GamesWon", true);
		// The wire key names differ from the field names: "Blackjacks" is read into gamesBJ and
		// "WinPrecentage" into gamesWinPercent.
		gamesBJ = st.getKeyInt(prefix + "Blackjacks", true);
		gamesWinPercent = st.getKeyInt(prefix + "WinPrecentage", true);
		experience = st.getKeyInt(prefix + "Experience", true);
	}
	
	@Override
	public void toString(StringBuffer sb)
	{
		super.toString(sb);
		
		// The id field is printed with the label accountId.
		sb.append("accountId = " + id);
		sb.append("\n");
		sb.append("name = " + name);
		sb.append("\n");
		sb.append("imageUrl = " + imageUrl);
		sb.append("\n");
		sb.append("balance = " + balance);
		sb.append("\n");
		sb.append("rank = " + rank);
		sb.append("\n");
		sb.append("gamesPlayed = " + gamesPlayed);
		sb.append("\n");
		sb.append("gamesWon = " + gamesWon);
		sb.append("\n");
		sb.append("gamesBJ = " + gamesBJ);
		sb.append("\n");
		sb.append("gamesWinPercent = " + gamesWinPercent);
		sb.append("\n");
		// No newline is added after experience, so the separator follows it on the same line.
		sb.append("experience = " + experience);
				
		sb.append("----\n");
	}
}
