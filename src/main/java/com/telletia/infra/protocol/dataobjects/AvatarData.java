package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;

/**
 * An avatar the player may choose: its id and its image.
 */
public class AvatarData extends DataObject {
	public int id;
	public String imageUrl;

	public AvatarData(StringProtocol st, String prefix, EnumWrapperGen ew) throws Exception {
		super(st, prefix, ew);
		id = st.getKeyInt(prefix + "Id", true);
		imageUrl = st.getKeyString(prefix + "ImageUrl", true);
	}
}
