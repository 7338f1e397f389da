/*
 * Gives the game its own settings type, while both the parsing and the printing are left entirely
 * to GameSettingsGenData.
 */
package com.telletia.blackjack.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.GameSettingsGenData;

public class GameSettingsData extends GameSettingsGenData
{

	public GameSettingsData(StringProtocol st, String prefix, EnumWrapperGen objType) throws Exception
	{
		super(st, prefix, objType);
	}

	@Override
	public void toString(StringBuffer sb)
	{
		super.toString(sb);
	}
}
