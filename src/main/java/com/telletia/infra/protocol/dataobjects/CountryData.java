package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;

/**
 * A country entry, as LanguageData.
 */
public class CountryData extends DataObject {
	public String name;
	public int id;

	/**
	 * An entry made by the client.
	 */
	public CountryData() {
	}

	public CountryData(StringProtocol st, String prefix, EnumWrapperGen ew) throws Exception {
		super(st, prefix, ew);
		name = st.getKeyString(prefix + "Name", true);
		id = st.getKeyInt(prefix + "Id", true);
	}
}
