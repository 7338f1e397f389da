/*
 * Parses a server popup: an integer type, an optional title and url, required text, and a counted
 * button array built the same way as in ServerErrorGenData. The data fields are declared after the
 * methods. toString prints them and then the buttons.
 */
package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;

public class ServerPopupGenData extends DataObject 
{	
	public static final int POPUP_TYPE_REGULAR = 0;
	public static final int POPUP_TYPE_BONUS = 1;
	
	public ServerPopupGenData(StringProtocol stProt, String prefix, EnumWrapperGen ew) throws Exception
	{
		super(stProt, prefix, ew);
		
		popupType = stProt.getKeyInt(prefix + "Type", true);
		title = stProt.getKeyString(prefix + "Title", false);
		text = stProt.getKeyString(prefix + "Text", true);
		
		int pos = 0;
		// Turns each two-character backslash-n sequence from the wire into a real newline, so
		// "a\\nb" becomes two lines. The single replace call handles every occurrence, so indexOf
		// then returns -1 and the loop body runs at most once.
		while ((pos = text.indexOf("\\n", pos)) != -1)
		{
			text = text.replace("\\n", "\n");
		}
		
		url = stProt.getKeyString(prefix + "Url", false);
		
		parseButtons(stProt, prefix);
	}
	
	protected void parseButtons(StringProtocol stProt, String prefix) throws Exception
	{
		String key = prefix + "Buttons";
        int c = stProt.getKeyInt(key + "."  + "~Count", true); 
        
    	buttons = new ButtonGenData[c];
    	for (int i = 0; i < buttons.length; i ++)
    	{
    		buttons[ i ] = new ButtonGenData( stProt, key + i + ".", null );
    	}
	}
	
	// data fields
	public int popupType;
	public String title;
	public String text;
	public String url;
	public ButtonGenData[] buttons;
	
	// to String
	@Override
	public void toString( StringBuffer sb )
	{
		super.toString( sb );
		
		sb.append( "popupType = " + popupType ); sb.append( "\n" );
		sb.append( "title = " + title ); sb.append( "\n" );
		sb.append( "text = " + text ); sb.append( "\n" );
		sb.append( "url = " + url ); sb.append( "\n" );
		printObjectArray( sb, "buttons", buttons );
		sb.append( "----\n" );
	}
}
