/*
 * Describes one task option read from keys under a prefix: a required process type, text and
 * status code, and optional bonus and param strings. Constants name known process types and status
 * values. toString appends the fields after the base ones.
 */
package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;

public class ProcessOptionData extends DataObject 
{
	public static final int PROCESS_TYPE_FACEBOOK = 1;
	public static final int PROCESS_TYPE_EMAIL = 2;
	public static final int PROCESS_TYPE_LIKE = 3;
	
	public static final int STATUS_NOT_DONE = 0;
	public static final int STATUS_DONE = 1;

	public int process;
	public String text;
	public String bonus;
	public int status;
	public String param;

	/**
	 * Runs the implicit no-argument DataObject constructor and leaves every field at its Java
	 * default. Status is 0 (STATUS_NOT_DONE), and process is 0, which matches no PROCESS_TYPE
	 * constant.
	 */
	public ProcessOptionData() {
	}
	
	public ProcessOptionData(StringProtocol stProt, String prefix, EnumWrapperGen ew) throws Exception
	{
		super(stProt, prefix, ew);
		
		process = stProt.getKeyInt(prefix + "Process", true);
		text = stProt.getKeyString(prefix + "Text", true);
		status = stProt.getKeyInt(prefix + "Status", true);
		bonus = stProt.getKeyString( prefix + "Bonus", false );
		param = stProt.getKeyString( prefix + "Param", false );
	}
	
	public void toString(StringBuffer sb)
	{
		super.toString( sb );
		sb.append( "text = " + text ); sb.append( "\n" );
		sb.append( "process = " + process ); sb.append( "\n" );
		sb.append( "bonus = " + bonus ); sb.append( "\n" );
		sb.append( "status = " + status ); sb.append( "\n" );
		sb.append( "param = " + param ); sb.append( "\n" );
		sb.append( "----\n" );
	}
}
