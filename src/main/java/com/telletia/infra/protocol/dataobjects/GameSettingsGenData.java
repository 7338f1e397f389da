/*
 * Reads the client's game settings from a StringProtocol, each field from one key built as prefix
 * plus a fixed name, and dumps them line by line through toString. Keys read with a true flag must
 * be present. Keys read with false and a third argument fall back to that value, as the
 * goodsVersion comment states. The base DataObject constructor runs first with the same prefix and
 * EnumWrapperGen.
 */
package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;

public class GameSettingsGenData extends DataObject 
{
	public float translationVersion;
	public float goodsVersion;
	public String baseDownloadUrl;
	public String loggerUrl;
	public int messageTimeOut;
	public boolean zongActive;
	public String versionDownloadUri;
	public String supportLink;
	public String helpLink;
	public boolean postToMarketActive;
	public boolean facebookActive;
	public String facebookApplicationId;
	public boolean trustFacebookConnect;
	public boolean facebookSingleSignOn;
	public int facebookLoginDays;
	
	public GameSettingsGenData( StringProtocol stProt, String prefix, EnumWrapperGen ew ) throws Exception
	{
		super( stProt, prefix, ew );
		
		// Key names do not always match field names: helpLink comes from "HelpUrl".
		baseDownloadUrl = stProt.getKeyString( prefix + "BaseDownloadUrl", true );
		// translationVersion is required, unlike goodsVersion below.
		translationVersion = stProt.getKeyFloat( prefix + "TranslationVersion", true );
		// Optional key; defaults to 1.0f when missing
		goodsVersion = stProt.getKeyFloat( prefix + "GoodsVersion", false, 1.0f);
		loggerUrl = stProt.getKeyString( prefix + "LoggerUrl", true );
		messageTimeOut = stProt.getKeyInt( prefix + "MessageTimeOut", true );
		
		// Defaults to true when the key is missing, as do the other four boolean flags below.
		zongActive = stProt.getKeyBoolean( prefix + "ZongActive", false, true );
		supportLink = stProt.getKeyString( prefix + "SupportLink", true );
		helpLink = stProt.getKeyString( prefix + "HelpUrl", true );
		// A missing key gives an empty string rather than null.
		versionDownloadUri = stProt.getKeyString( prefix + "VersionDownloadUri", false, "" );
		
		postToMarketActive =  stProt.getKeyBoolean( prefix + "PostToMarketActive", false, true );
		facebookActive = stProt.getKeyBoolean( prefix + "FacebookActive", false, true );
		// Unlike versionDownloadUri, this falls back to null, so facebookApplicationId may be null
		// even when facebookActive is true.
		facebookApplicationId = stProt.getKeyString(prefix + "FacebookApplicationId", false, null);
		trustFacebookConnect =  stProt.getKeyBoolean(prefix + "TrustFacebookConnect", false, true);
		facebookSingleSignOn =  stProt.getKeyBoolean(prefix + "FacebookSingleSignOn", false, true);
		// A missing key gives 14.
		facebookLoginDays = stProt.getKeyInt(prefix + "FacebookLoginDays", false, 14);
	}

	// to String
	public void toString( StringBuffer sb )
	{
		// Base fields come first, then these values in roughly constructor order, ending with a
		// "----" separator line.
		super.toString( sb );
		sb.append( "baseDownloadUrl = " + baseDownloadUrl ); sb.append( "\n" );
		sb.append( "translationVersion = " + translationVersion ); sb.append( "\n" );
		sb.append( "goodsVersion = " + goodsVersion ); sb.append( "\n" );
		sb.append( "loggerUrl = " + loggerUrl ); sb.append( "\n" );
		sb.append( "messageTimeOut = " + messageTimeOut ); sb.append( "\n" );
		sb.append( "zongActive = " + zongActive ); sb.append( "\n" );
		sb.append( "versionDownloadUri = " + versionDownloadUri ); sb.append( "\n" );
		sb.append( "supportLink = " + supportLink ); sb.append( "\n" );
		sb.append( "helpLink = " + helpLink ); sb.append( "\n" );
		sb.append( "postToMarketActive = " + postToMarketActive ); sb.append( "\n" );
		sb.append( "facebookActive = " + facebookActive ); sb.append( "\n" );
		sb.append( "facebookApplicationId = " + facebookApplicationId ); sb.append( "\n" );
		sb.append( "trustFacebookConnect = " + trustFacebookConnect ); sb.append( "\n" );
		sb.append( "facebookSingleSignOn = " + facebookSingleSignOn ); sb.append( "\n" );
		sb.append( "facebookLoginDays = " + facebookLoginDays ); sb.append( "\n" );
		sb.append( "----\n" );
	}
}
