/*
 * Reads one language entry, a required name and a numeric id, from keys under a given prefix, and
 * appends both to a StringBuffer in toString after the base DataObject fields.
 */
package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;

public class LanguageData extends DataObject 
{
	public String name;
	public int id;
	
	public LanguageData( StringProtocol stProt, String prefix, EnumWrapperGen ew ) throws Exception
	{
		super( stProt, prefix, ew );
		
		name = stProt.getKeyString( prefix + "Name", true );
		id = stProt.getKeyInt( prefix + "Id", true );
	}

	public void toString( StringBuffer sb )
	{
		super.toString( sb );
		
		sb.append( "name = " + name ); sb.append( "\n" );
		sb.append( "id = " + id ); sb.append( "\n" );
		sb.append( "----\n" );
	}
}
