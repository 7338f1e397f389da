/*
 * Tags a data object with the kind of protocol message it came from by wrapping one enum constant.
 * DataTypes lists the infra kinds, the STR_ constants hold text names alongside them, and the two
 * TYPE_ constants tell which family of enum a wrapper carries. DataObject keeps one wrapper and
 * prints its type and enum in toString(StringBuffer), so every dump of a data object shows what
 * getType and getEnum return here.
 */
package com.telletia.infra.protocol;

public class EnumWrapperGen {

	//Type
	public static final int TYPE_ENUM_INFRA = 0;
	public static final int TYPE_ENUM_GAME = 1;
	
	/**
	 * Kinds of infra data; ButtonGenData's locally built buttons wrap BUTTON from this list.
	 */
	public static enum DataTypes {
		INIT,
		SERVER_POPUP,
		SERVER_ERROR,
		SERVER_SAVED_DATA,
		LOGIN_INFO,
		END_PROCESS,
		PONG,
		INTERNAL_INFO_DATA,
		SERVER_ID,
		FB_API_CONNECT,
		LIST, 
		LIST_LANGUAGES, 
		LIST_COUNTRIES, 
		LIST_PAYMENT_METHODS, 
		LIST_AVATARS, 
		LIST_PROCESS_OPTIONS, 
		LIST_VIRTUAL_GOODS, 
		LIST_GAME_DOWNLOADS,
		ACCOUNT_INFO,
		ACCOUNT_BALANCE_UPDATE,
		GAME_SETTINGS,
		LANDGUAGE_TRANSLATION,
		AVATAR,
		COUNTRY,
		BUTTON,
		SUPPORTED_LANGUAGES,
		MAIL_MESSAGE,
		SERVER_NOTIFY,
		EMAIL_SENT,
		LOTTERY_DRAW
	}

	//Strings
	
	public static final String STR_INIT = "InitData";
	public static final String STR_SERVER_POPUP = "ServerPopup";
	public static final String STR_SERVER_ERROR = "ServerError";
	public static final String STR_SERVER_SAVED_DATA = "ServerSavedData";
	public static final String STR_LOGIN_INFO = "LoginInfo";
	public static final String STR_END_PROCESS = "EndProcess";
	public static final String STR_PONG = "Pong";
	public static final String STR_INTERNAL_INFO_DATA = "InternalInfoData";
	public static final String STR_SERVER_ID = "ServerId";
	public static final String STR_FB_API_CONNECT = "FbApiConnect";
	public static final String STR_LIST = "List";
	public static final String STR_ACCOUNT_BALANCE_UPDATE = "AccountBalanceUpdate";
	public static final String STR_GAME_SETTINGS = "GameSettings";
	public static final String STR_LANDGUAGE_TRANSLATION = "LanguageTranslation";
	public static final String STR_AVATAR = "Avatar";
	public static final String STR_COUNTRY = "Country";
	public static final String STR_ACCOUNT_INFO = "AccountInfo";
	public static final String STR_BUTTON = "Button";
	
	/**
	 * A second group of text names, mostly for the LIST_ kinds; STR_LIST_MAIL_HEADERS has no
	 * DataTypes constant of the same name.
	 */
	public static final String STR_LIST_LANGUAGES = "Languages";
	public static final String STR_LIST_COUNTRIES = "Countries";
	public static final String STR_LIST_PAYMENT_METHODS = "PaymentMethods";
	public static final String STR_LIST_AVATARS = "Avatars";
	public static final String STR_LIST_PROCESS_OPTIONS = "ProcessOptions";
	public static final String STR_LIST_VIRTUAL_GOODS = "VirtualGoods";
	public static final String STR_LIST_GAME_DOWNLOADS = "GameDownloads";
	public static final String STR_SUPPORTED_LANGUAGES = "SupportedLanguages";
	public static final String STR_MAIL_MESSAGE = "MailMessage";
	public static final String STR_SERVER_NOTIFY = "ServerNotify";
	public static final String STR_EMAIL_SENT = "EmailSent";
	public static final String STR_LIST_MAIL_HEADERS = "MailHeaders";
	public static final String STR_LOTTERY_DRAW = "LotteryDraw";

	//Members
	private Enum e;
	
	//Constructor
	public EnumWrapperGen(Enum e) {
		// Any enum constant is accepted, not only DataTypes, and null is stored as it is.
		this.e = e;
	}
	
	/**
	 * Returns TYPE_ENUM_INFRA whatever enum was wrapped, so a TYPE_ENUM_GAME value never comes
	 * from this class itself.
	 */
	public int getType()
	{
		return TYPE_ENUM_INFRA;
	}
	
	public Enum getEnum() {
		return e;
	}
}
