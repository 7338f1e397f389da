/*
 * Reads one player account from a StringProtocol, where each key is the given prefix followed by a
 * field name, and writes the values back out as text for logging. Reads run in the constructor's
 * order, and a read that throws aborts the whole object.
 */
package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;

public class AccountInfoData extends DataObject {

	// values:
	public String accountId;
	public String name;
	public String imageUrl;
	public long balance;
	public int diamondsBalance;
	public int rank;
	public int newMessages;
	public String registrationProccess;
	public AchievementData lastAchievement;
	public int experience;
	public long minimumRankLevel;
	public long maximumRankLevel;	
	public int position;
	
	/**
	 * With prefix "A." the balance comes from key "A.Balance"; the wrapper is passed to DataObject
	 * unchanged.
	 */
	public AccountInfoData(StringProtocol st, String prefix, EnumWrapperGen ew) throws Exception {
		super(st, prefix, ew);		
		accountId = st.getKeyString(prefix + "AccountId", true);
		name = st.getKeyString(prefix + "Name", true);
		imageUrl = st.getKeyString(prefix + "ImageUrl", true);
		balance = st.getKeyLong(prefix + "Balance", true);
		diamondsBalance = st.getKeyInt(prefix + "DiamondsBalance", true);
		rank = st.getKeyInt(prefix + "Rank", true);
		newMessages = st.getKeyInt(prefix + "NewMessages", true);
		registrationProccess = st.getKeyString(prefix + "RegistrationProccess", false, "");
		// The achievement is built only when its Url key exists, otherwise it stays null; its keys
		// use the nested prefix, e.g. "A.LastAchievement.Url", and it is given no wrapper.
		if(st.containsKey(prefix + "LastAchievement.Url")) {
			lastAchievement = new AchievementData(st, prefix + "LastAchievement.", null);
		}
		experience = st.getKeyInt(prefix + "Experience", true);
		// The rank bounds come from the experience-level keys, not from keys named after these
		// fields.
		minimumRankLevel = st.getKeyLong(prefix + "LowerExperienceLevel", true);
		maximumRankLevel = st.getKeyLong(prefix + "UpperExperienceLevel", true);		
		// Only RegistrationProccess and Position pass false, each with an extra value ("" and -1);
		// every other key here passes true.
		position = st.getKeyInt(prefix + "Position", false, -1);
	}

	public void toString(StringBuffer sb) {
		super.toString(sb);

		sb.append("accountId = " + this.accountId);
		sb.append("\n");
		sb.append("name = " + this.name);
		sb.append("\n");
		sb.append("imageUrl = " + this.imageUrl);
		sb.append("\n");
		sb.append("balance = " + this.balance);
		sb.append("\n");
		sb.append("diamondsBalance = " + this.diamondsBalance);
		sb.append("\n");
		sb.append("rank = " + this.rank);
		sb.append("\n");
		sb.append("newMessages = " + this.newMessages);
		sb.append("\n");
		sb.append("registrationProccess = " + this.registrationProccess);
		sb.append("\n");
		// String concatenation uses toString(), which is separate from the toString(StringBuffer)
		// overload below that adds the nested fields when present.
		sb.append("lastAchievement = " + this.lastAchievement);
		sb.append("\n");
		if(lastAchievement != null) {
			this.lastAchievement.toString(sb);
		}
		sb.append("experience = " + this.experience);
		sb.append("\n");
		sb.append("minimumRankLevel = " + this.minimumRankLevel);
		sb.append("\n");
		sb.append("maximumRankLevel = " + this.maximumRankLevel);
		sb.append("\n");
		sb.append("position = " + this.position);
		sb.append("\n");				
		
		sb.append("----\n");

	}

}
