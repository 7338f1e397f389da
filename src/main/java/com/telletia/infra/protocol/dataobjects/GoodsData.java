package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;

/**
 * A virtual good; its image is downloaded and kept in the store.
 */
public class GoodsData extends DataObject {
	public String bigImageUrl;

	public GoodsData(StringProtocol st, String prefix, EnumWrapperGen ew) throws Exception {
		super(st, prefix, ew);
		bigImageUrl = st.getKeyString(prefix + "BigImageUrl", true);
	}
}
