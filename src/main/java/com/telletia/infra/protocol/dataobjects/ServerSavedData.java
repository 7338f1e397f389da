/*
 * Wraps a nested StringProtocol that arrives as the string value of the SavedData key, and parses
 * it in the constructor.
 */
package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;

public class ServerSavedData extends DataObject 
{
	public static final String KEY_TABLE_ID = "TableId";
	public static final String KEY_GAME_TYPE = "GameType";
	
	public StringProtocol savedData;
	
	public ServerSavedData( StringProtocol stProt, String prefix, EnumWrapperGen ew ) throws Exception
	{
		super( stProt, prefix, ew );
		try
		{
			savedData = StringProtocol.parse( stProt.getKeyString( prefix + "SavedData", true ));
		}
		catch (Exception e) 
		{
			// Any exception from reading or parsing leaves an empty StringProtocol. This keeps
			// savedData non-null after construction, so toString can call it directly.
			savedData = new StringProtocol();
		}
	}
	
	public void toString( StringBuffer sb )
	{
		super.toString( sb );
		
		sb.append( "savedData = " + savedData.toString() ); sb.append( "\n" );
		sb.append( "----\n" );
	}
}
