package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;

/**
 * A translation table from the server: the Translation value is itself a StringProtocol text.
 */
public class LanguageTranslationData extends DataObject {
	public StringProtocol translation;
	public float version;

	public LanguageTranslationData(StringProtocol st, String prefix, EnumWrapperGen ew) throws Exception {
		super(st, prefix, ew);
		translation = StringProtocol.parse(st.getKeyString(prefix + "Translation", true));
		version = st.getKeyFloat(prefix + "Version", true);
	}
}
