/*
 * Parses a server error message: optional title and url, a required message, and a required code
 * string mapped to the ErrorCodes enum through a static table. It also reads a counted array of
 * buttons and, for registration errors only, a counted list of invalid field numbers. toString
 * prints all of these, with the arrays printed through base class helpers.
 */
package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;

import java.util.Hashtable;

public class ServerErrorGenData extends DataObject
{
	public enum ErrorCodes { REGISRATION, GENERAL, LOGIN, RELOGIN, UNSUPPORTED, ASSOCIATE, OTHER_CLIENT_LOGIN, FACEBOOK_LOGIN, VALIDATE_FACEBOOK } 

	/**
	 * Maps the wire code strings to enum values; it is filled once in the static block when the
	 * class loads.
	 */
	protected final static Hashtable<String, ErrorCodes> hashCodes = new Hashtable<String, ErrorCodes>();
	static 
	{
		hashCodes.put( "Registration", ErrorCodes.REGISRATION );
		hashCodes.put( "General", ErrorCodes.GENERAL );  
		hashCodes.put( "Login", ErrorCodes.LOGIN );
		hashCodes.put( "ReLogin", ErrorCodes.RELOGIN ); 
		hashCodes.put( "UnSupported", ErrorCodes.UNSUPPORTED );
		hashCodes.put( "AssociateLogin", ErrorCodes.ASSOCIATE );
		hashCodes.put( "OtherClientLogin", ErrorCodes.OTHER_CLIENT_LOGIN );
		hashCodes.put( "FacebookLogin", ErrorCodes.FACEBOOK_LOGIN );
		hashCodes.put( "ValidateFacebook", ErrorCodes.VALIDATE_FACEBOOK );
	}
	
	public String title;
	public String message;
	public String url;
	public ErrorCodes code;

	public int[] invalidFields;
	public static final int INVALID_FIELD_SCREEN_NAME = 1;
	public static final int INVALID_FIELD_PASSWORD = 2;
	public static final int INVALID_FIELD_EMAIL = 3;
	public static final int INVALID_FIELD_GENDER = 4;
	public static final int INVALID_FIELD_COUNTRY = 5;

	public ButtonGenData[] buttons;
	
	public ServerErrorGenData( StringProtocol stProt, String prefix, EnumWrapperGen ew ) throws Exception
	{
		super( stProt, prefix, ew );

		title = stProt.getKeyString(prefix + "Title", false);
		message = stProt.getKeyString(prefix + "Message", true);
		url = stProt.getKeyString(prefix + "Url", false);
		// A code string absent from hashCodes leaves code null, so the REGISRATION check below
		// does not match.
		code = hashCodes.get(stProt.getKeyString(prefix + "~Code", true));
		
		parseButtons(stProt, prefix);

		// invalidFields stays null for every other code.
		if (code == ErrorCodes.REGISRATION)
		{
			String key = prefix + "InvalidFields";
	        // A missing count gives 0 and an empty array. Each entry is a plain int under a key
	        // with no trailing dot, for example "E.InvalidFields0" for prefix "E.".
	        int c = stProt.getKeyInt(key + "."  + "~Count", false, 0);
	        
	    	invalidFields = new int[c];
	    	for (int i = 0; i < invalidFields.length; i ++)
	    	{
	    		invalidFields[ i ] = stProt.getKeyInt(key + i, true);
	    	}
		}
	}
	
	protected void parseButtons(StringProtocol stProt, String prefix) throws Exception
	{
		String key = prefix + "Buttons";
        // Unlike the invalid-field count, the button count is required. Button i is read from keys
        // starting with prefix + "Buttons" + i + ".", with a null EnumWrapperGen.
        int c = stProt.getKeyInt(key + "."  + "~Count", true); 
        
    	buttons = new ButtonGenData[c];
    	for (int i = 0; i < buttons.length; i ++)
    	{
    		buttons[ i ] = new ButtonGenData( stProt, key + i + ".", null );
    	}
	}

	@Override
	public void toString(StringBuffer sb)
	{
		super.toString(sb);
		
		sb.append( "code = " + code ); sb.append( "\n" );
		sb.append( "title = " + title ); sb.append( "\n" );
		sb.append( "message = " + message ); sb.append( "\n" );
		sb.append( "url = " + url ); sb.append( "\n" );
		printObjectArray( sb, "buttons", buttons );
		printIntArray(sb, "invalidFields", invalidFields );
		sb.append( "----\n" );
	}
}
