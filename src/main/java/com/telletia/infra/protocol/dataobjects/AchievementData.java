/*
 * Reads a mandatory image URL under the key prefix and writes it as one text line through
 * toString(StringBuffer).
 */
package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;

/**
 * An achievement, shown by its image at url.
 */
public class AchievementData extends DataObject {
	public String url;

	public AchievementData(StringProtocol st, String prefix, EnumWrapperGen ew) throws Exception {
		super(st, prefix, ew);
		url = st.getKeyString(prefix + "Url", true);
	}

	/**
	 * Adds one line to the caller's buffer instead of returning a String.
	 */
	public void toString(StringBuffer sb) {
		sb.append("url = " + url);
		sb.append("\n");
	}
}
