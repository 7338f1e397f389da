/*
 * Reads the two new balances from the message under the given key prefix.
 */
package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;

/**
 * The account's new balances, keys as in AccountInfoData.
 */
public class AccountBalanceUpdateData extends DataObject {
	public long balance;
	public int diamondsBalance;

	public AccountBalanceUpdateData(StringProtocol st, String prefix, EnumWrapperGen ew) throws Exception {
		super(st, prefix, ew);
		// Both keys are mandatory: an absent or malformed value throws ProtocolException out of
		// the constructor.
		balance = st.getKeyLong(prefix + "Balance", true);
		diamondsBalance = st.getKeyInt(prefix + "DiamondsBalance", true);
	}
}
