/*
 * Parses one purchasable option of a payment method from keys under a prefix. Code, text and URI
 * are required and bonus is optional. Amount, quantity and description are read only for the
 * PayPal and Zong codes defined in PaymentMethodData.
 */
package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;

public class PaymentOptionData extends DataObject 
{
	public int code;
	public String text;
	public String bonus;
	public float amount;
	public int quantity;
	public String description;
	public String uri;
	
	public PaymentOptionData(StringProtocol stProt, String prefix, EnumWrapperGen ew) throws Exception
	{
		super(stProt, prefix, ew);
		
		code = stProt.getKeyInt(prefix + "Code", true);
		text = stProt.getKeyString(prefix + "Text", true);
		bonus = stProt.getKeyString(prefix + "Bonus", false);
		uri = stProt.getKeyString(prefix + "URI", true);

		// For any other code, such as CODE_TYPE_CREDIT (2), amount stays 0.0f, quantity 0 and
		// description null.
		switch (code)
		{
		case PaymentMethodData.CODE_TYPE_PAYPAL:
			amount = stProt.getKeyFloat(prefix + "Amount", true);
			description = stProt.getKeyString(prefix + "Description", true);
			break;
			
		// Only Zong reads Quantity, so a PayPal option keeps quantity 0.
		case PaymentMethodData.CODE_TYPE_ZONG:
			amount = stProt.getKeyFloat(prefix + "Amount", true);
			quantity = stProt.getKeyInt(prefix + "Quantity", true);
			description = stProt.getKeyString(prefix + "Description", true);
			break;
			
		default:
			break;
		}
	}
	
	public void toString(StringBuffer sb)
	{
		super.toString( sb );
		sb.append( "text = " + text ); sb.append( "\n" );
		sb.append( "code = " + code ); sb.append( "\n" );
		sb.append( "amount = " + amount ); sb.append( "\n" );
		sb.append( "bonus = " + bonus ); sb.append( "\n" );
		sb.append( "uri = " + uri ); sb.append( "\n" );
		sb.append( "----\n" );
	}
}
