package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;

/**
 * A category of virtual goods. The goods are nested by index, e.g. "<prefix>Goods2.BigImageUrl",
 * with their number in "<prefix>Goods.~Count".
 */
public class GoodsCategoryData extends DataObject {
	public GoodsData[] goods;

	public GoodsCategoryData(StringProtocol st, String prefix, EnumWrapperGen ew) throws Exception {
		super(st, prefix, ew);
		String key = prefix + "Goods";
		goods = new GoodsData[st.getKeyInt(key + "." + KEY_NAME_COUNT, true)];
		for (int i = 0; i < goods.length; i++)
			goods[i] = new GoodsData(st, key + i + ".", null);
	}
}
