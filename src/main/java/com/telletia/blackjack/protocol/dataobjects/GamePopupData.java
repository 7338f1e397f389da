/*
 * Parses a popup message made of a title, a message, a type code and a counted list of buttons.
 * Each button is a ButtonData that reads its own keys under an indexed sub-prefix.
 */
package com.telletia.blackjack.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.DataObject;

public class GamePopupData extends DataObject
{
	/**
	 * The type field holds one of these codes; they start at 0 for a general popup.
	 */
	public static final int POPUP_TYPE_GENERAL = 0;
	public static final int POPUP_TYPE_7_CARDS_SPLIT = 1;
	public static final int POPUP_TYPE_8_CARDS_STAY = 2;
	public static final int POPUP_TYPE_9_CARDS_HAND = 3;

	public String title;
	public String message;
	public ButtonData[] buttons; 
	public int type; 
	
	public GamePopupData(StringProtocol st, String prefix, EnumWrapperGen objType) throws Exception
	{
		super(st, prefix, objType);
		
		title = st.getKeyString(prefix + "Title", false);
		message = st.getKeyString(prefix + "Message", true);
		type = st.getKeyInt(prefix + "Type", true);
		
		String sPrefix = prefix + "Buttons";
		int buttonsCount = st.getKeyInt(sPrefix + "." + KEY_NAME_COUNT, true);
		buttons = new ButtonData[buttonsCount];
		for (int i = 0; i < buttons.length; i++)
		{
			// The sub-prefix ends with a dot, for example Buttons0., and each button gets null as
			// its object type.
			buttons[i] = new ButtonData(st, sPrefix + i + ".", null);
		}
	}

	@Override
	public void toString(StringBuffer sb)
	{
		super.toString(sb);
		// The buttons are not printed, and no newline is added before the separator.
		sb.append("title = " + title);
		sb.append("\n");
		sb.append("message = " + message);
		sb.append("\n");
		sb.append("type = " + type);
		sb.append("----\n");
	}
}
