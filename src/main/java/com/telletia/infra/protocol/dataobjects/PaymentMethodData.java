/*
 * Parses one payment method from a StringProtocol: common keys first, then a counted array of
 * PaymentOptionData, then extra keys that depend on the method code. For example, prefix "M."
 * reads the count from "M.PaymentOptions.~Count" and option 0 from keys beginning
 * "M.PaymentOptions0.". toString prints the scalar fields but not the options.
 */
package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;

import java.util.Vector;

public class PaymentMethodData extends DataObject
{
	/**
	 * Values matched against the Code key; PaymentOptionData switches on the same constants.
	 */
	public static final int CODE_TYPE_PAYPAL = 1;
	public static final int CODE_TYPE_CREDIT = 2;
	public static final int CODE_TYPE_ZONG   = 3;
	
	public static final int CURRENCY_GOLD     = 5;
	public static final int CURRENCY_DIAMONDS = 6;

	public Vector<PaymentOptionData> optionsVec;
	public int code;
	public String title;
	public int currency;
	public PaymentOptionData[] options;
	public String iconUrl;
	public String recipient;
	public String merchantName;
	public String custom;
	public String baseUrl;
	
	public PaymentMethodData(StringProtocol stProt, String prefix, EnumWrapperGen ew) throws Exception
	{
		super(stProt, prefix, ew);

		title = stProt.getKeyString(prefix + "Title", true);
		code = stProt.getKeyInt(prefix + "Code", true);
		currency = stProt.getKeyInt(prefix + "Currency", true);
        iconUrl = stProt.getKeyString(prefix + "IconUrl", false);
        
		String tmp = prefix + "PaymentOptions";
        int c = stProt.getKeyInt(tmp + "." + "~Count", true); 
        
    	// A count of zero yields an empty array rather than null.
    	options = new PaymentOptionData[c];
    	for( int i = 0; i < options.length; i ++ )
    	{
    		// Each nested option gets a null EnumWrapperGen.
    		options[ i ] = new PaymentOptionData( stProt, tmp + i + ".", null );
    	}
    	
    	// PayPal and Zong read extra required keys. CODE_TYPE_CREDIT and any other code read none,
    	// leaving recipient, merchantName, custom and baseUrl null.
    	switch (code)
		{
    	case CODE_TYPE_PAYPAL:
    		recipient = stProt.getKeyString(prefix + "Recipient", true);
    		merchantName = stProt.getKeyString(prefix + "MerchantName", true);
    		custom = stProt.getKeyString(prefix + "Custom", true);
			break;
			
    	case CODE_TYPE_ZONG:
    		custom = stProt.getKeyString(prefix + "Custom", true);
    		baseUrl = stProt.getKeyString(prefix + "BaseUrl", true);
			break;

		}

	}

	public void toString(StringBuffer sb)
	{
		super.toString(sb);
		
		sb.append("title = " + title); sb.append("\n");
		sb.append("code = " + code); sb.append("\n");
		sb.append("currency = " + currency); sb.append("\n");
		sb.append("iconUrl = " + iconUrl); sb.append("\n");
		sb.append("recipient = " + recipient); sb.append("\n");
		sb.append("merchantName = " + merchantName); sb.append("\n");
		sb.append("custom = " + custom); sb.append("\n");
		sb.append("baseUrl = " + baseUrl); sb.append("\n");
		sb.append("----\n");
	}
}
