/*
 * Holds the header of a list message read from a StringProtocol under a key prefix: a required
 * element count, plus an optional total, title and list code. It also has an array of DataObject
 * elements, which these constructors leave unassigned. toString prints the header and then
 * whatever the array holds, labelled with the wrapper's enum.
 */
package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;

public class DataObjectList extends DataObject
{
	public int listCode;
	public int count;
	public DataObject[] list;
	public int totalList;
	public String title;
	
	public DataObjectList( EnumWrapperGen ew ) throws Exception {
		super( ew );
		
	}
	public DataObjectList( StringProtocol st, EnumWrapperGen ew ) throws Exception {
		// Defaults the prefix to "Elements.", so the count comes from key "Elements.~Count" and
		// the title from "Elements.Title".
		this( st, "Elements.", ew );
	}
	
	public DataObjectList( StringProtocol stProt, String prefix, EnumWrapperGen ew ) throws Exception {
		super( stProt, prefix, ew );
		count = stProt.getKeyInt( prefix + "~Count", true );
		totalList = stProt.getKeyInt( prefix + "~TotalList", false );
		title = stProt.getKeyString( prefix + "Title", false, "" );
		listCode = stProt.getKeyInt( prefix + "ListCode", false );
	}
	
	public DataObject[] getList()
	{
		return list;
	}

	public void toString( StringBuffer sb )
	{
		super.toString( sb );
		sb.append( "count = " + count ); sb.append( "\n" );
		sb.append( "totalList = " + totalList ); sb.append( "\n" );  
		sb.append( "title = " + title ); sb.append( "\n" );  
		sb.append( "listCode = " + listCode ); sb.append( "\n" );  
		
		printObjectArray( sb, ew.getEnum().toString(), list );
		sb.append( "----\n" );
	}
}
