package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;

/**
 * Another game offered for download. isExists is set by the client when the game is installed.
 */
public class DownloadGameData extends DataObject {
	public String gameId;
	/** the game's Android package name */
	public String applicationId;
	/** report the game to the server even when it is not installed */
	public boolean notifyAnyway;
	public String iconUrl;
	public String description;
	public String downloadLink;
	public boolean isExists;

	public DownloadGameData(StringProtocol st, String prefix, EnumWrapperGen ew) throws Exception {
		super(st, prefix, ew);
		gameId = st.getKeyString(prefix + "GameId", true);
		applicationId = st.getKeyString(prefix + "ApplicationId", true);
		notifyAnyway = st.getKeyBoolean(prefix + "NotifyAnyway", false, false);
		iconUrl = st.getKeyString(prefix + "IconUrl", true);
		description = st.getKeyString(prefix + "Description", true);
		downloadLink = st.getKeyString(prefix + "DownloadLink", true);
	}
}
