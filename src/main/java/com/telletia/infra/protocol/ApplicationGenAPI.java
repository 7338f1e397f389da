/*
 * Turns API calls into StringProtocol key/value messages, sends them through a
 * StringProtocolConnector, and turns server replies into DataObjects for the one subscribed
 * IProtocolListener. The connector hands replies to stringProtocolResponse, which queues them;
 * ConnectorResponseThread parses them with parseMessage and parseData, so listener callbacks for
 * parsed data run on that thread. A second thread (run) enforces the request timeout, sends
 * keep-alive pings and drops idle sessions. InitProcess opens the connection, then fetches
 * settings, then goods, then logs in, waking on parsed message types and holding listener data
 * until it ends; ServerNotifyProcess handles notify messages the same way. The shared state is
 * lastRequest (the pending request resent after relogin), protocolProblemPosted (which blocks
 * sends until cleared) and the connector's session id; init(Context, ...) must run before any send
 * or Facebook call.
 */
package com.telletia.infra.protocol;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.telletia.infra.conn.IStringProtocolListener;
import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.conn.StringProtocolBundle;
import com.telletia.infra.conn.StringProtocolConnector;
import com.telletia.infra.facebook.ActivityRequestListener;
import com.telletia.infra.facebook.FBConnect;
import com.telletia.infra.facebook.SessionEvents;
import com.telletia.infra.logic.Process;
import com.telletia.infra.protocol.dataobjects.AccountBalanceUpdateData;
import com.telletia.infra.protocol.dataobjects.AccountInfoData;
import com.telletia.infra.protocol.dataobjects.AvatarData;
import com.telletia.infra.protocol.dataobjects.ButtonGenData;
import com.telletia.infra.protocol.dataobjects.CountryData;
import com.telletia.infra.protocol.dataobjects.DataObject;
import com.telletia.infra.protocol.dataobjects.DataObjectList;
import com.telletia.infra.protocol.dataobjects.DownloadGameData;
import com.telletia.infra.protocol.dataobjects.GameSettingsGenData;
import com.telletia.infra.protocol.dataobjects.GoodsCategoryData;
import com.telletia.infra.protocol.dataobjects.InitData;
import com.telletia.infra.protocol.dataobjects.InternalInfoData;
import com.telletia.infra.protocol.dataobjects.LanguageData;
import com.telletia.infra.protocol.dataobjects.LanguageTranslationData;
import com.telletia.infra.protocol.dataobjects.PaymentMethodData;
import com.telletia.infra.protocol.dataobjects.ProcessOptionData;
import com.telletia.infra.protocol.dataobjects.ServerErrorGenData;
import com.telletia.infra.protocol.dataobjects.ServerNotifyData;
import com.telletia.infra.protocol.dataobjects.ServerPopupGenData;
import com.telletia.infra.protocol.dataobjects.ServerSavedData;
import com.telletia.infra.utils.AppGenUtils;
import com.telletia.infra.utils.DataStoredGenManager;
import com.telletia.infra.utils.MyLog;
import com.telletia.infra.utils.Protector;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public abstract class ApplicationGenAPI implements IStringProtocolListener, Runnable, IProtocolListenerable{
	public static final int IMAGE_TYPE_AVATAR = 0;
	public static final int IMAGE_TYPE_FACEBOOK = 1;
	
	public static final int REGISTER_METHOD_REGULAR = 0;
	public static final int REGISTER_METHOD_FACEBOOK =1;
	
	public static final int LOGIN_METHOD_REGULAR = 0;
	public static final int LOGIN_METHOD_FACEBOOK = 1;
	public static final int LOGIN_METHOD_ASSOCIATE = 2;
	public static final int LOGIN_METHOD_CHANGE_LOGIN_NAME = 3;
	public static final int LOGIN_METHOD_NONE = -1;
	
	/**
	 * Keep-alive interval: 180000 ms, which is 3 minutes between pings while a session exists.
	 */
	private static final int PINGING_DELAY = 180000;
	/**
	 * Idle limit: 10 min = 600000 ms without a message sent with resetIdleTime before run closes
	 * the session.
	 */
	private static final int CLOSE_CONNECTION_TIME = 10 * 60 * 1000;
	/**
	 * Sentinel for "no time recorded", used by startRequestTime and lastMessageSendTime.
	 */
	private static final int NO_TIME = Integer.MIN_VALUE;
	/**
	 * Timeout for a synchronous request. run checks it every 3 s, so a request started at t=0
	 * fails at the first check after t=15000, somewhere between 15 and 18 s.
	 */
	public static int MAX_REQUEST_TIME = 15000;
	/**
	 * Limit for both the connect/login loop inside one InitProcess and the count of InitProcess
	 * runs that executeInit allows before giving up.
	 */
	private static final int MAX_ATTEMPTS = 3;
	
	/**
	 * Value of protocolProblemPosted when no problem is waiting for a listener.
	 */
	protected static final int NO_PROBLEM_POST = Integer.MIN_VALUE;

	protected DataStoredGenManager dbGen;
	
	private StringProtocolConnector connector = null;
	private int initAttempts ;
	/**
	 * Error code of a problem that was posted but not yet shown to a listener. While it differs
	 * from NO_PROBLEM_POST, sendMessage refuses to send and listenerStartRequest does not start
	 * the timeout.
	 */
	protected int protocolProblemPosted;
	/**
	 * Text kept with protocolProblemPosted so that subscribeListener can replay it to a listener
	 * that subscribes later.
	 */
	private String protocolProblemPostedMessage;
	/**
	 * Time of the last message sent with resetIdleTime; run compares it with
	 * CLOSE_CONNECTION_TIME. Pings never update it.
	 */
	private long lastMessageSendTime = NO_TIME;
	/**
	 * Starts at 0, so the first pass of run after a session appears pings at once unless a send
	 * has already moved it forward.
	 */
	private long nextPingTime;
	/**
	 * Start of the current synchronous request, or NO_TIME when none is timed; set by
	 * listenerStartRequest and cleared by listenerStopRequest and the Facebook calls.
	 */
	private long startRequestTime = NO_TIME;
	
	private Facebook mFacebook;
	private FBConnect mFbConnect;
	private LogoutRequestListener logoutRequestListener;
	/**
	 * Set when a logout-type auth failure or a logout begins; onLogoutFinish posts the Facebook
	 * problem only while it is set.
	 */
	private boolean expectingLogoutError = false;
	/**
	 * Set after a logout problem is posted, so that the next successful Facebook auth is reported
	 * to the server.
	 */
	private boolean expectingFBLogin = false;

	/**
	 * When false, listenerDataObjectReceiver drops all data instead of queuing it.
	 */
	private boolean isActivateProtocolData;

	/**
	 * Last message sent with an expected response. It is cleared when that response type is
	 * parsed, and resent by InitProcess, ServerNotifyProcess and resendLast when the connector
	 * reports send retries above zero.
	 */
	private volatile StringProtocolBundle lastRequest;
	
	private volatile IProtocolListener protocolListener;
	private InitProcess initAPIProcess;
	private ServerNotifyProcess serverNotifyProcess;
	
	/**
	 * Raw replies waiting for ConnectorResponseThread; filled by stringProtocolResponse.
	 */
	private Vector<StringProtocolBundle> responseQueue;
	/**
	 * Monitor on which the response thread waits and which stringProtocolResponse and onDispose
	 * notify.
	 */
	private Object responseSyncObj;

	/**
	 * Parsed data waiting for a listener. Items stay here while protocolListener is null and are
	 * flushed, in order, on the next delivery or on subscribe.
	 */
	private Vector<DataObject> listenerDataQueue;

	private String tavorServerId;
	private String gameId;

	private boolean running;
	private Thread pinger;
	/**
	 * Set by a parse failure and cleared by the next successful parse, so only two failures in a
	 * row escalate to a protocol problem.
	 */
	private boolean parserProblemPosted;
	
	/**
	 * Maps each "~Type" value, and each list "~Name" value, to its data type wrapper;
	 * getEnumWrapper returns null for any string missing here.
	 */
	private static final Hashtable<String, EnumWrapperGen> DataTypesHash;
	private ConnectorResponseThread connectorResponseThread;
	/**
	 * Set by closeConnector so that sendBundleMessage does not reopen the connection by itself;
	 * each InitProcess run clears it.
	 */
	private boolean forcedConnectorClosed;
	/**
	 * Number of server notify messages still pending; while it is above zero, init and notify
	 * completion leave the connector mode unchanged.
	 */
	private int serverNotifyCount;
	/**
	 * Reused list of data objects parsed from one message; cleared at the start of each
	 * parseMessage call.
	 */
	private ArrayList<DataObject> parsedData;
	/**
	 * While true, stringProtocolResponse drops incoming replies.
	 */
	private boolean onDisposing;

	
	static{
		// "List" is a wrapper whose real list type comes from the message's "~Name"; the list keys
		// such as "Languages" also serve as the names sent by getList.
		DataTypesHash = new Hashtable<String, EnumWrapperGen>();
		DataTypesHash.put("InternalInfoData",new EnumWrapperGen(EnumWrapperGen.DataTypes.INTERNAL_INFO_DATA));
		DataTypesHash.put("InitData",new EnumWrapperGen(EnumWrapperGen.DataTypes.INIT));
		DataTypesHash.put("ServerPopup",new EnumWrapperGen(EnumWrapperGen.DataTypes.SERVER_POPUP));
		DataTypesHash.put("ServerError",new EnumWrapperGen(EnumWrapperGen.DataTypes.SERVER_ERROR));
		DataTypesHash.put("ServerSavedData",new EnumWrapperGen(EnumWrapperGen.DataTypes.SERVER_SAVED_DATA));
		DataTypesHash.put("LoginInfo",new EnumWrapperGen(EnumWrapperGen.DataTypes.LOGIN_INFO));
		DataTypesHash.put("EndProcess",new EnumWrapperGen(EnumWrapperGen.DataTypes.END_PROCESS));
		DataTypesHash.put("Pong",new EnumWrapperGen(EnumWrapperGen.DataTypes.PONG));
		DataTypesHash.put("ServerNotify",new EnumWrapperGen(EnumWrapperGen.DataTypes.SERVER_NOTIFY));
		DataTypesHash.put("ServerId",new EnumWrapperGen(EnumWrapperGen.DataTypes.SERVER_ID));
		DataTypesHash.put("FbApiConnect",new EnumWrapperGen(EnumWrapperGen.DataTypes.FB_API_CONNECT));
		
		DataTypesHash.put("List",new EnumWrapperGen(EnumWrapperGen.DataTypes.LIST));
		DataTypesHash.put("Languages",new EnumWrapperGen(EnumWrapperGen.DataTypes.LIST_LANGUAGES));
		DataTypesHash.put("Countries",new EnumWrapperGen(EnumWrapperGen.DataTypes.LIST_COUNTRIES));
		DataTypesHash.put("PaymentMethods",new EnumWrapperGen(EnumWrapperGen.DataTypes.LIST_PAYMENT_METHODS));
		DataTypesHash.put("Avatars",new EnumWrapperGen(EnumWrapperGen.DataTypes.LIST_AVATARS));
		DataTypesHash.put("ProcessOptions",new EnumWrapperGen(EnumWrapperGen.DataTypes.LIST_PROCESS_OPTIONS));
		DataTypesHash.put("VirtualGoods",new EnumWrapperGen(EnumWrapperGen.DataTypes.LIST_VIRTUAL_GOODS));
		DataTypesHash.put("GameDownloads",new EnumWrapperGen(EnumWrapperGen.DataTypes.LIST_GAME_DOWNLOADS));
		
		DataTypesHash.put("AccountInfo",new EnumWrapperGen(EnumWrapperGen.DataTypes.ACCOUNT_INFO));
		DataTypesHash.put("AccountBalanceUpdate",new EnumWrapperGen(EnumWrapperGen.DataTypes.ACCOUNT_BALANCE_UPDATE));
		DataTypesHash.put("GameSettings",new EnumWrapperGen(EnumWrapperGen.DataTypes.GAME_SETTINGS));

		DataTypesHash.put("LanguageTranslation",new EnumWrapperGen(EnumWrapperGen.DataTypes.LANDGUAGE_TRANSLATION));
		DataTypesHash.put("Avatar",new EnumWrapperGen(EnumWrapperGen.DataTypes.AVATAR));
		DataTypesHash.put("Country",new EnumWrapperGen(EnumWrapperGen.DataTypes.COUNTRY));
		DataTypesHash.put("Button",new EnumWrapperGen(EnumWrapperGen.DataTypes.BUTTON));
		DataTypesHash.put("SupportedLanguages",new EnumWrapperGen(EnumWrapperGen.DataTypes.SUPPORTED_LANGUAGES));
		
		DataTypesHash.put("MailMessage",new EnumWrapperGen(EnumWrapperGen.DataTypes.MAIL_MESSAGE));
		DataTypesHash.put("EmailSent",new EnumWrapperGen(EnumWrapperGen.DataTypes.EMAIL_SENT));
		DataTypesHash.put("LotteryDraw",new EnumWrapperGen(EnumWrapperGen.DataTypes.LOTTERY_DRAW));
	}

	/**
	 * The response and pinger threads start here and loop until onDispose sets running to false.
	 */
	public ApplicationGenAPI(DataStoredGenManager dbGen,String gameId){
		MyLog.printLog(this,"ApplicationAPI()");
		this.dbGen = dbGen;
		this.gameId = gameId;
		listenerDataQueue = new Vector<DataObject>();
		responseQueue = new Vector<StringProtocolBundle>();
		responseSyncObj = new Object();
		// The connector gets this object as its listener, so replies arrive in
		// stringProtocolResponse and failures in connectionProblem.
		connector = new StringProtocolConnector(this);
		initAttempts = 0;
		protocolProblemPosted = NO_PROBLEM_POST;
		isActivateProtocolData = true;
		running = true;
		onDisposing = false;
		connectorResponseThread = new ConnectorResponseThread();
		connectorResponseThread.start();
		pinger = new Thread(this);
		pinger.start();
	}

	/**
	 * Configures the connector's server address and the Facebook session objects; mFacebook and
	 * mFbConnect stay null until this runs, and parseData, InitProcess and the fb methods
	 * dereference them.
	 */
	public void init(Context ctx, String serverAddress,
			String defaultAddress,
			int serverPort,
			String facebookAppId) {
		connector.init(serverAddress, serverPort,defaultAddress);

		mFacebook = new Facebook(facebookAppId);
		mFbConnect = new FBConnect(mFacebook);
		SessionEvents.addAuthListener(new LoginRequestListener());
		logoutRequestListener = new LogoutRequestListener();
		SessionEvents.addLogoutListener(logoutRequestListener);
		// Registration comes first so that the auth and logout listeners are already in place when
		// the stored session is restored.
		mFbConnect.restore(ctx);
	}
	
	/**
	 * Shorthand that queues the message and resets the ping timer.
	 */
	protected boolean sendMessage(StringProtocol message,Enum expectedResponse,boolean isSynchronic,boolean resetIdleTime,boolean mustSession){
		return sendMessage(message, expectedResponse, isSynchronic, resetIdleTime, mustSession,true,true);
	}

	/**
	 * Returns false at once while a problem is posted, without queuing anything. Otherwise it
	 * stamps the message with the current time, wraps it in a bundle and sends it. Only a message
	 * with an expected response becomes lastRequest, so replies-free messages such as pings leave
	 * a pending request in place. For queued sends the result is always true.
	 */
	protected boolean sendMessage(StringProtocol message,Enum expectedResponse,boolean isSynchronic,boolean resetIdleTime
			,boolean mustSession,boolean sendByQueue,boolean resetPinger){
		boolean isSent;
		if (protocolProblemPosted != NO_PROBLEM_POST){
			MyLog.printLog(this,"sendMessage() a message being send during a connProblemPosted = "+protocolProblemPosted);
			isSent = false;
		}
		else{
			long now = System.currentTimeMillis();
			// Any send pushes the next keep-alive ping back by PINGING_DELAY; ping(false) passes
			// false so it does not.
			if (resetPinger)
				resetPingingTime(now);
			if (resetIdleTime)
				lastMessageSendTime = now;
			message.put("TimeStamp", Long.toString(now));
			StringProtocolBundle msg = createStringProtocolBundle(message, isSynchronic, expectedResponse, mustSession);
			MyLog.printLog(this,"try to sendMessage() msg = "+msg.getMessageType()+"  sendByQueue = "+sendByQueue);
			if (expectedResponse != null){
				MyLog.printLog(this,"sendMessage [new expectedResponse = "+expectedResponse+"] replace ["+((lastRequest!=null)?lastRequest.getExpectedResponse():lastRequest)+"]");
				lastRequest = msg;
			}
			
			isSent = sendBundleMessage(msg,sendByQueue);
		}
		return isSent;
	}

	/**
	 * The queued path always reports success and, when no connection exists, no init is running
	 * and closeConnector has not been called, starts an auto relogin init that will open the
	 * connection. The direct path reports success only when connector.send returns 0.
	 */
	protected boolean sendBundleMessage(StringProtocolBundle msg,boolean sendByQueue){
		boolean isSent = true;
		if (sendByQueue){
			connector.sendQueue(msg);
			if (!connector.isConnection() && initAPIProcess == null && !forcedConnectorClosed){
				MyLog.printLog(this,"sendMessage() reqieres to open a connection");
				// isProcess is false, so this background init does not stop a request timer
				// started by the caller.
				executeInit(INIT_CODE_AUTO_RELOGIN,false);
			}			
		}
		else{
			int connectionProblemType = connector.send(msg);
			isSent = connectionProblemType == 0;
		}
		return isSent;
	}

	/**
	 * Clears the posted problem first, because sendMessage and listenerStartRequest both refuse to
	 * act while one is set. Resends only a request the connector reports as already retried.
	 */
	public void resendLast(){
		protocolProblemPosted = NO_PROBLEM_POST;
		if (lastRequest != null && lastRequest.getSendRetries()>0){
			listenerStartRequest(lastRequest.isSynchronic());
			sendBundleMessage(lastRequest, true);
		}
	}

	/**
	 * Any exception reading the session fields propagates to parseMessage's catch, which treats it
	 * as a parse failure.
	 */
	private void setSession(StringProtocol st) throws Exception{
		connector.sessionId = st.getKeyString("SessionId", true);
		dbGen.setServerDeltaTime(st.getKeyLong("UtcServerTime", true));
		MyLog.printLog(this,"we got sessionId");
	}

	/**
	 * The game id is added only before a session exists; once sessionId is set, messages rely on
	 * the session.
	 */
	private StringProtocolBundle createStringProtocolBundle(StringProtocol st,
			boolean isSynchronic, Enum expectedResponse,boolean mustSession) {
		if (connector.sessionId == null)
			st.put("GameId",gameId);
		StringProtocolBundle spb = new StringProtocolBundle(0);
		spb.setMessage(st.toString());
		spb.setMessageType(st.get("~Type"));
		spb.setSendTime(System.currentTimeMillis());
		spb.setSynchronic(isSynchronic);
		spb.setExpectedResponse(expectedResponse);
		spb.setMustSession(mustSession);
		return spb;
	}

	/**
	 * Returns true only when the stored login used Facebook and logoutFb asked for a Facebook
	 * logout; the stored login details are deleted in every case.
	 */
	public boolean resetLogin(boolean logoutFb){
		boolean isFacebookLogout = false;
		resetSession();
		lastRequest = null;
		if(dbGen.getLoginDetailes().getLoginMethod() == LOGIN_METHOD_FACEBOOK && logoutFb){
			mFbConnect.logout(dbGen.getContext());
			isFacebookLogout = true;
		}
		dbGen.deleteLoginDetailes();
		return isFacebookLogout;
	}

	/**
	 * Clears any posted problem and starts the timeout before the init, so an init that does not
	 * finish within MAX_REQUEST_TIME is posted as a reconnect problem.
	 */
	public void startAPI(int loginCode){
		protocolProblemPosted = NO_PROBLEM_POST;
		listenerStartRequest(true);
		executeInit(loginCode,true);
	}
	
	/**
	 * Synchronized so that concurrent callers cannot create two InitProcess objects; a call made
	 * while one exists is ignored. Once initAttempts exceeds MAX_ATTEMPTS (after four failed runs)
	 * it posts a reconnect problem and closes the connection instead.
	 */
	private synchronized void executeInit(int loginCode,boolean isProcess){
		MyLog.printLog(this,"executeInit()  initAPIProcess = "+initAPIProcess);
		if (initAPIProcess == null){
			if (initAttempts > MAX_ATTEMPTS)
				postProtocolProblem(dbGen.getTranslation("CONNECTION_PROBLEM_TEXT"), IProtocolListener.PROTOCOL_PROBLEM_RECONNECT, true
						, new Exception(initAttempts+" > MAX_ATTEMPTS "),false,true);
			else{
				initAPIProcess = new InitProcess(loginCode,isProcess);
				initAPIProcess.start();
			}
		}
	}

	/**
	 * Sent directly with no expected response, so the result reflects only connector.send;
	 * InitProcess then waits for GAME_SETTINGS to be parsed. The culture id is sent only when
	 * non-negative.
	 */
	private boolean getGameSetting(){
		StringProtocol st = new StringProtocol();
		st.put("~Type", "GetGameSettings");
		st.put("Device",Build.DEVICE);
		st.put("Screen",dbGen.getDeviceScreenProperty());
		st.put("ClientVersion", Float.toString(dbGen.getVersionName()));
		st.put("ClientName",dbGen.getClientName());
		if (dbGen.getCultureId() >= 0)
			st.put("CultureId", Integer.toString(dbGen.getCultureId()));	
		return sendMessage(st, null, false, true, false,false,true);
	}

	public String getSessionId(){
		return connector.sessionId;
	}
	
	/**
	 * Encrypts both credentials with Protector and marks the message IsSecured; if encryption
	 * throws, the plain values are sent without that mark.
	 */
	public boolean login(String loginName,
						String password,
						int loginCode,
						boolean initLogin){
		
		StringProtocol st = new StringProtocol();
		String tName;
		String tPass;
		boolean isSecured = false;
		try {
			tName = Protector.encrypt(loginName, "PROTECTOR_KEY_PLACEHOLDER");
			tPass = Protector.encrypt(password, "PROTECTOR_KEY_PLACEHOLDER");
			isSecured = true;
		} catch (Exception e) {
			MyLog.printException(this, e);
			tName = loginName;
			tPass = password;
		}
		st.put("LoginName", tName);
		st.put("Password", tPass);
		if (isSecured)
			st.put("IsSecured", "True");
		return login(st,loginCode,initLogin,LOGIN_METHOD_REGULAR);
	}
	
	/**
	 * Adds a FacebookToken when one is given, and a FacebookTrustedKey built from "uid|accountId"
	 * when both are given. When nothing was added (for example token null and accountId null, or a
	 * failed encryption) it returns false without sending; InitProcess relies on that false to
	 * fall back to a full Facebook connect.
	 */
	public boolean loginFB(String facebookToken,
						String facebookUID,
						String accountId,
						int loginCode,
						boolean initLogin){
		
		StringProtocol st = new StringProtocol();
		if (facebookToken != null){
			st.put("FacebookToken", facebookToken);
			dbGen.updateLastFBLogin();
		}
		if (facebookUID != null && accountId != null){
			try {
				String trustedKey = Protector.encrypt(facebookUID+"|"+accountId, "PROTECTOR_KEY_PLACEHOLDER");
				st.put("FacebookTrustedKey", trustedKey);
			} catch (Exception e) {
				MyLog.printException(this, e);
			}			
		}
		return (st.isEmpty())?false:login(st,loginCode,initLogin,LOGIN_METHOD_FACEBOOK);
	}
	
	/**
	 * Values go out as given, without the encryption used by the regular login.
	 */
	public boolean loginAssociate(String facebookToken,
							String loginName,
							String password,
							int loginCode,
							boolean initLogin){
		
		StringProtocol st = new StringProtocol();
		st.put("FacebookToken", facebookToken);
		st.put("LoginName", loginName);
		st.put("Password", password);
		return login(st,loginCode,initLogin,LOGIN_METHOD_ASSOCIATE);
	}
	
	/**
	 * Drops the old session and clears any posted problem so the send can go through. A manual
	 * login code first empties the connector queue and is then sent as the regular code. With
	 * initLogin true, called from InitProcess, the message goes directly with no expected response
	 * and no listener timer, because InitProcess waits for LOGIN_INFO itself. Otherwise it is
	 * queued as a synchronous request expecting LOGIN_INFO.
	 */
	private boolean login(StringProtocol st,int loginCode,boolean initLogin,int loginMethod){

		resetSession();
		protocolProblemPosted = NO_PROBLEM_POST;
		if (loginCode == INIT_CODE_MANUALLY_LOGIN){
			connector.dequeueAllMessages();
			loginCode = INIT_CODE_REGULAR;			
		}	
		st.put("~Type", "Login");
		st.put("LoginMethod", Integer.toString(loginMethod));
		if (dbGen.getCultureId() >= 0)
			st.put("CultureId", Integer.toString(dbGen.getCultureId()));	
		st.put("GameId",gameId);
		st.put("ClientVersion", Float.toString(dbGen.getVersionName()));
		st.put("ClientName",dbGen.getClientName());
		st.put("LoginCode", Integer.toString(loginCode));
		st.put("DeviceId", dbGen.getDeviceGuid());
		addClientInfo(st);
		if (!initLogin){
			listenerStartRequest(true);
			connector.setConnectorMode(1);
		}
		return sendMessage(st, (initLogin)?null:EnumWrapperGen.DataTypes.LOGIN_INFO, true, true, false,!initLogin,true);
	}
	
	/**
	 * Network values are added only when a context, a telephony service and a non-null value all
	 * exist; the Build fields are always added.
	 */
	private void addClientInfo(StringProtocol st) {
		Context c = dbGen.getContext();
		if (c != null){
			TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null){
				String networkCountryIso = tm.getNetworkCountryIso();
				String networkOperatorName = tm.getNetworkOperatorName();
				if (networkCountryIso != null)
					st.put("ClientInfo.AndroidMobile.NetworkCountryIso",networkCountryIso);
				if (networkOperatorName != null)
					st.put("ClientInfo.AndroidMobile.NetworkOperatorName",networkOperatorName);
			}
		}
		st.put("ClientInfo.AndroidMobile.Brand",Build.BRAND);
		st.put("ClientInfo.AndroidMobile.Device",Build.DEVICE);
		st.put("ClientInfo.AndroidMobile.Model",Build.MODEL);
		st.put("ClientInfo.AndroidMobile.VersionRelease",Build.VERSION.RELEASE);
	}

	/**
	 * Sent only while a session exists. It never resets the idle time, so pings alone cannot keep
	 * a session past CLOSE_CONNECTION_TIME, and a non-keepalive ping also leaves the ping timer
	 * alone.
	 */
	public void ping(boolean keepAlive){
		if (connector.sessionId != null){
			StringProtocol st = new StringProtocol();
			st.put("~Type", "Ping");
			st.put("KeepAlive", (keepAlive)?"True":"False");
			
			sendMessage(st, null, false, false, true,true,keepAlive);
		}
	}
	
	/**
	 * The last Facebook login time is updated after the request is sent, whatever its outcome.
	 */
	public void registerFB(String facebookToken){
		StringProtocol st = new StringProtocol();
		st.put("FacebookToken", facebookToken);
		register(st,REGISTER_METHOD_FACEBOOK);
		dbGen.updateLastFBLogin();
	}
	
	public void register(String screenName,String password,String email,String gender){
		StringProtocol st = new StringProtocol();
		st.put("~Type", "Register");
		st.put("ScreenName", screenName);
		st.put("Password", password);
		st.put("Email", email);
		st.put("Gender", gender);
		register(st,REGISTER_METHOD_REGULAR);
	}
	
	/**
	 * Expects LOGIN_INFO, so a successful registration is parsed like a login and sets the
	 * session.
	 */
	private void register(StringProtocol st,int registerMethod){
		resetSession();
		protocolProblemPosted = NO_PROBLEM_POST;
		listenerStartRequest(true);
		st.put("~Type", "Register");
		st.put("RegisterMethod", Integer.toString(registerMethod));
		if (dbGen.getCultureId() >= 0)
			st.put("CultureId", Integer.toString(dbGen.getCultureId()));	
		st.put("GameId", gameId);
		st.put("ClientVersion", Float.toString(dbGen.getVersionName()));
		st.put("ClientName",dbGen.getClientName());
		st.put("DeviceId", dbGen.getDeviceGuid());
		addClientInfo(st);
		sendMessage(st, EnumWrapperGen.DataTypes.LOGIN_INFO, true, true, false);
	}

	public void getAccountInfo(boolean isSynchronic){
		listenerStartRequest(isSynchronic);
		StringProtocol st = new StringProtocol();
		st.put("~Type", "GetAccountInfo");
		sendMessage(st,EnumWrapperGen.DataTypes.ACCOUNT_INFO,isSynchronic,true,true);
	}

	/**
	 * Always expects the list's own type as response and queues the message.
	 */
	public boolean getList(String name,int startIndex,int count, int listCode,boolean isSynchronic,boolean mustSession){
		return getList(name, startIndex, count, listCode, isSynchronic, true, mustSession, true);
	}

	/**
	 * When isExpected is true, name must be a key of DataTypesHash, because its wrapper's enum
	 * becomes the expected response. Negative startIndex or listCode, and a count of zero or less,
	 * leave those fields out. InitProcess uses the private form with no expected response,
	 * asynchronous and sent directly.
	 */
	private boolean getList(String name,int startIndex,int count, int listCode,boolean isSynchronic,boolean isExpected,boolean mustSession,boolean sendByQueue){
			listenerStartRequest(isSynchronic);
			StringProtocol st = new StringProtocol();
			st.put("~Type", "GetList");
			st.put("~Name", name);
			if (startIndex >= 0)
				st.put("StartIndex", Integer.toString(startIndex));
			if (count > 0)
				st.put("Count", Integer.toString(count));
			if (listCode >= 0)
				st.put("ListCode", Integer.toString(listCode));
			return sendMessage(st, (isExpected)?getEnumWrapper(name).getEnum():null, isSynchronic, true, mustSession,sendByQueue,true);
	}
	
	public void getTranslation(int id){
		listenerStartRequest(true);
		StringProtocol st = new StringProtocol();
		st.put("~Type", "GetTranslation");
		st.put("LangId", Integer.toString(id));
		sendMessage(st,EnumWrapperGen.DataTypes.LANDGUAGE_TRANSLATION,true,true,false);
	}
	
	/**
	 * A negative method or a null country leaves that filter out of the request.
	 */
	public void getPaymentMethods(int currency, int method, String countryIso2){
		listenerStartRequest(true);
		StringProtocol st = new StringProtocol();
		st.put("~Type", "GetPaymentMethods");
		st.put("Currency", Integer.toString(currency));
		if (method >= 0)
			st.put("Method", Integer.toString(method));
		if (countryIso2 != null)
			st.put("CountryIso2", countryIso2);
		sendMessage(st,EnumWrapperGen.DataTypes.LIST_PAYMENT_METHODS,true,true,true);
	}

	/**
	 * Builds the purchase details as a nested protocol and sends its serialized text through
	 * serverNotify rather than as its own message type.
	 */
	public void PurchaseRequest(int paymentMethod,
			int currencyId, float amount, String transactionId){
		StringProtocol stMessage = new StringProtocol();
		stMessage.put("Code", "2");
		stMessage.put("PaymentMethod", Integer.toString(paymentMethod));
		stMessage.put("Currency", Integer.toString(currencyId));
		stMessage.put("Amount", Float.toString(amount));
		if (transactionId != null)
			stMessage.put("TransactionId", transactionId);
		stMessage.put("Source",dbGen.getClientName());
		serverNotify(stMessage.toString());
	}

	public void setPlayerFBAvatar(String facebookToken){
		StringProtocol st = new StringProtocol();
		st.put("FacebookToken", facebookToken);
		setPlayerAvatar(st,IMAGE_TYPE_FACEBOOK);
		dbGen.updateLastFBLogin();
	}
	
	public void setPlayerAvatar(int avatarId){
		StringProtocol st = new StringProtocol();
		st.put("AvatarId", Integer.toString(avatarId));
		setPlayerAvatar(st,IMAGE_TYPE_AVATAR);
	}
	
	/**
	 * Both avatar variants expect ACCOUNT_INFO back, so the reply refreshes the stored account id.
	 */
	private void setPlayerAvatar(StringProtocol st,int imageType){
		listenerStartRequest(true);
		st.put("~Type", "SetPlayerAvatar");
		st.put("ImageType", Integer.toString(imageType));
		sendMessage(st,EnumWrapperGen.DataTypes.ACCOUNT_INFO,true,true,true);
	}
	
	public void changePassword(String newPassword){
		listenerStartRequest(true);
		StringProtocol st = new StringProtocol();
		st.put("~Type", "ChangePassword");
		st.put("Password", newPassword);
		sendMessage(st,EnumWrapperGen.DataTypes.ACCOUNT_INFO,true,true,true);
	}
	public void changeScreenName(String newScreenName){
		listenerStartRequest(true);
		StringProtocol st = new StringProtocol();
		st.put("~Type", "ChangeScreenName");
		st.put("ScreenName", newScreenName);
		sendMessage(st,EnumWrapperGen.DataTypes.ACCOUNT_INFO,true,true,true);
	}
	
	/**
	 * Sent directly rather than queued, asynchronously, and expecting SERVER_NOTIFY, so it
	 * replaces lastRequest; the message is also recorded as ServerNotifyData's last callback.
	 */
	public void serverNotify(String message){
		StringProtocol st = new StringProtocol();
		st.put("~Type", "ServerNotify");
		st.put("Message", message);
		ServerNotifyData.setLastCallBackMsg(message);
		sendMessage(st,EnumWrapperGen.DataTypes.SERVER_NOTIFY,false,true,true,false,true);
	}

	public void getMailMessage(String messageId){
		listenerStartRequest(true);
		StringProtocol st = new StringProtocol();
		st.put("~Type", "GetMailMessage");
		st.put("MessageId", messageId);
		sendMessage(st,EnumWrapperGen.DataTypes.MAIL_MESSAGE,true,true,true);
	}
	
	public void deleteClientMessage(String messageId){
		listenerStartRequest(true);
		StringProtocol st = new StringProtocol();
		st.put("~Type", "DeleteMailMessage");
		st.put("MessageId", messageId);
		sendMessage(st,null,false,true,true);
	}

	/**
	 * listenerStartRequest(false) does nothing; the posted problem is cleared so the request can
	 * go out, and it needs no session.
	 */
	public void passwordRecovery(String email){
		listenerStartRequest(false);
		protocolProblemPosted = NO_PROBLEM_POST;
		StringProtocol st = new StringProtocol();
		st.put("~Type", "PasswordRecovery");
		st.put("Email", email);
		sendMessage(st,null,false,true,false);
	}
	
	public void emailValidation(){
		listenerStartRequest(true);
		StringProtocol st = new StringProtocol();
		st.put("~Type", "EmailValidation");
		sendMessage(st,EnumWrapperGen.DataTypes.EMAIL_SENT,true,true,true);
	}
	
	public void getLotteryDraw(){
		listenerStartRequest(true);
		StringProtocol st = new StringProtocol();
		st.put("~Type", "GetLotteryDraw");
		sendMessage(st,EnumWrapperGen.DataTypes.LOTTERY_DRAW,true,true,true);
	}
	
	/**
	 * The table data is nested as the serialized "Data" value of a SetClientData message.
	 */
	public void setClientTableData(String tableId,int gameType){
		StringProtocol st = new StringProtocol();
		st.put("TableId", tableId);
		st.put("GameType", Integer.toString(gameType));
		setClientData(st);
	}
	
	/**
	 * A null argument sends a SetClientData with no data; LOGIN_INFO parsing does this after
	 * receiving saved data.
	 */
	protected void setClientData(StringProtocol data){
		StringProtocol st = new StringProtocol();
		st.put("~Type", "SetClientData");
		if (data != null)
			st.put("Data", data.toString());
		sendMessage(st,null,false,true,true);
	}
	
	/**
	 * Does nothing for an empty list. For two games it sends "DownloadGames.~Count"=2 and keys
	 * such as "DownloadGames0.GameId" and "DownloadGames1.Exists"; the count key has a dot before
	 * it and the element keys do not.
	 */
	public void downloadGamesStatus(ArrayList<DownloadGameData> checkDownloadGames){
		if (!checkDownloadGames.isEmpty()){
			StringProtocol st = new StringProtocol();
			st.put("~Type", "DownloadGamesStatus");
			String key = "DownloadGames";
			st.put(key+"."+"~Count", Integer.toString(checkDownloadGames.size()));
			for (int i=0; i<checkDownloadGames.size();i++){
				st.put(key+i+".GameId", checkDownloadGames.get(i).gameId);			
				st.put(key+i+".Exists", checkDownloadGames.get(i).isExists?"True":"False");			
			}
			sendMessage(st,null,false,true,true);
		}
	}
	
	/**
	 * Sent directly, with no expected response and without clearing the session here.
	 */
	public void signOut(){
		StringProtocol st = new StringProtocol();
		st.put("~Type", "SignOut");
		sendMessage(st,null,false,true,true,false,true);
	}
	
	/**
	 * Expects LIST_PROCESS_OPTIONS, which parseData decodes as the ProcessOptions list.
	 */
	public void addFacebook(String facebookToken){
		listenerStartRequest(true);
		StringProtocol st = new StringProtocol();
		st.put("~Type", "AddFacebook");
		st.put("FacebookToken", facebookToken);
		sendMessage(st,EnumWrapperGen.DataTypes.LIST_PROCESS_OPTIONS,true,true,true);
		dbGen.updateLastFBLogin();
	}

	public void checkFacebookLike(String facebookToken){
		listenerStartRequest(true);
		StringProtocol st = new StringProtocol();
		st.put("~Type", "CheckFacebookLike");
		st.put("FacebookToken", facebookToken);
		sendMessage(st,EnumWrapperGen.DataTypes.LIST_PROCESS_OPTIONS,true,true,true);
	}

	/**
	 * Returns null for any key not in DataTypesHash; callers that then call getEnum on the result
	 * need a known key.
	 */
	protected EnumWrapperGen getEnumWrapper(String key){
		return DataTypesHash.get(key);
	}
	
	/**
	 * Called by the connector. It only queues and wakes the response thread, so parsing never runs
	 * on the connector's thread; replies are dropped while onDisposing is set.
	 */
	public synchronized void stringProtocolResponse(StringProtocolBundle[] messages) {
		if (!onDisposing){
			for (StringProtocolBundle s : messages) {
				responseQueue.add(s);
			}
			synchronized (responseSyncObj) {
				responseSyncObj.notifyAll();
			}
		}
	}
	
	/**
	 * Type 0 bundles are parsed; type 1 bundles are wrapped unparsed in InternalInfoData; other
	 * types are ignored.
	 */
	protected void parseMessage(StringProtocolBundle spb){
		MyLog.printLog(this,"parseMessage StringProtocolBundle.getType()=["+spb.getType()+"]  getMessage()=["+spb.getMessage()+"]");
		switch (spb.getType()) {
			case 0:
				if (parsedData == null)
					parsedData = new ArrayList<DataObject>();
				else
					parsedData.clear();
				try {
					// Parsing steps: map "~Type" to a wrapper, parse the body, add popups, note
					// pending notifies, deliver the data, stop the matching request timer, then
					// wake the processes. Data is delivered before the wake-up so a waiting
					// InitProcess finds it already in its queue.
					StringProtocol st = StringProtocol.parse(spb.getMessage());
					String strType = st.getKeyString("~Type", true);
					EnumWrapperGen ew = getEnumWrapper(strType);
					if (ew == null)
						throw new ProtocolException("no DataTypes found to match ["+strType+"]");
					MyLog.printLog(this,"****parseMessage ["+ew.getEnum()+"]*****");
					Enum parsedEnum = parseData(st,ew,parsedData);
					// Popups can ride on any message: with "Popups.~Count"=2 it reads prefixes
					// "Popups0." and "Popups1.".
					String key = "Popups";
					int c = st.getKeyInt(key+"."+"~Count", false, 0);
					for (int i=0; i<c;i++){
						ServerPopupGenData popup = parseServerPopupData(st, key+i+".");
						parsedData.add(popup);
					}
					// A positive notify count is stored for the processes and switches the
					// connector to mode 2.
					int notifyCount = st.getKeyInt("ServerNotify.~Count", false, 0);
					if (notifyCount > 0){
						serverNotifyCount = notifyCount;
						MyLog.printLog(this,"!!!!!we got serverNotifyCount = "+serverNotifyCount);
						connector.setConnectorMode(2);
					}
					if (!parsedData.isEmpty()){
						DataObject[] doa = new DataObject[parsedData.size()]; 
						listenerDataObjectReceiver(parsedData.toArray(doa));
					}
					// parsedEnum, not the wrapper's enum, decides the match; for a List message it
					// is the list's own type.
					listenerStopRequest(parsedEnum);
					if (initAPIProcess != null){
						initAPIProcess.wakeUp(ew);
					}
					if (serverNotifyProcess != null){
						serverNotifyProcess.wakeUp(ew);
					}
					parserProblemPosted = false;
				} catch (Exception e) {
					String m; 
					if (spb != null)
						m=spb.getMessage();
					else m = "";
					MyLog.printException(this,e,"Problem with stringTableResponse:\ntext messages = ["+m+"]");
					Exception logException = new Exception("Problem with stringTableResponse:\ntext messages = ["+m+"]\n"+e.toString());
					logException.setStackTrace(e.getStackTrace());
					// a second parse failure in a row is posted as a protocol problem
					if (parserProblemPosted){
						parserProblemPosted = false;
						postProtocolProblem(dbGen.getTranslation("RESEND_TEXT"),IProtocolListener.PROTOCOL_PROBLEM_RECONNECT,true,logException,false,true);
					}
					else{
						parserProblemPosted = true;
						listenerDataObjectReceiver(new DataObject[]{new InitData(getEnumWrapper("InitData"), INIT_CODE_PARSING_RECOVERY)});
						postErrorToServer(logException,null);
						if (initAPIProcess != null){
							initAPIProcess.wakeUp(null);
						}
					}
				}		
				break;

			case 1:
				// Built from the bundle's own metadata, with no parsing of the text.
				InternalInfoData iid = new InternalInfoData(getEnumWrapper("InternalInfoData"),spb.getMessageType(),spb.getSendTime(),spb.isSynchronic(),spb.getMessage());
				listenerDataObjectReceiver(new DataObject[]{iid});
				break;

			default:
				break;
		}
	}

	/**
	 * Decodes a message by its infra data type, adds the resulting objects to data and returns the
	 * enum used to match the pending request. Only the list types named in this switch may arrive
	 * as a top-level "~Type"; other lists, such as payment methods, must come inside a List
	 * message, or the default case throws.
	 */
	protected Enum parseData(StringProtocol st,EnumWrapperGen ew,
			ArrayList<DataObject> data) throws Exception{
		Enum parsedEnum;
		if (ew.getType() == EnumWrapperGen.TYPE_ENUM_INFRA){
			EnumWrapperGen.DataTypes dataType = (EnumWrapperGen.DataTypes) ew.getEnum();
			String listNameStr = null;
			parsedEnum = dataType;

				switch (dataType) {						

					case LIST:
						// The list's "~Name" must be a known key, and its enum replaces LIST as
						// the result so a GetList request expecting that list type is matched.
						EnumWrapperGen listWrapper = getEnumWrapper(st.getKeyString("~Name", true));
						parsedEnum = listWrapper.getEnum(); 
						parseList(st, listWrapper, data);
						break;
					case LIST_LANGUAGES:
						listNameStr = "Languages"; 
						break;
					case LIST_COUNTRIES:
						listNameStr = "Countries";
						break;		
					case LIST_AVATARS:
						listNameStr = "Avatars";
						break;
					case LIST_PROCESS_OPTIONS:
						listNameStr = "ProcessOptions";
						break;		
					case LIST_VIRTUAL_GOODS:
						listNameStr = "VirtualGoods";
						break;		

					case ACCOUNT_INFO:
						AccountInfoData ad = new AccountInfoData(st, "", getEnumWrapper("AccountInfo")); 
						data.add(ad);
						dbGen.getLoginDetailes().setLoginAccountId(ad.accountId);
						break;					
					case ACCOUNT_BALANCE_UPDATE:
						data.add(new AccountBalanceUpdateData(st, "", getEnumWrapper("AccountBalanceUpdate")));
						break;
					case GAME_SETTINGS:
						// Game settings go to the store rather than to the listener, and a
						// settings app id replaces the one given to init.
						GameSettingsGenData gsd = parseGameSettings(st);
						dbGen.setGameSettingsData(gsd);
						if (gsd.facebookApplicationId != null)
							mFacebook.setAppId(gsd.facebookApplicationId);
						break;	
					case LANDGUAGE_TRANSLATION:
						data.add(new LanguageTranslationData(st, "", getEnumWrapper("LanguageTranslation")));
						break;
					case SERVER_ERROR:
						ServerErrorGenData sed = parseServerError(st); 
						// Any server error stops the running processes; an error whose only button
						// is EXIT also closes the connection.
						killProcesses();
						if (sed.buttons.length == 1 && sed.buttons[0].actionType == ButtonGenData.ButtonActions.EXIT){
							MyLog.printLog(this,"server error contains only one button and it is exit!!");
							closeConnector();
						}
						// RELOGIN with stored login details restarts the API by itself, unless the
						// pending request has already been retried three or more times, in which
						// case the error is passed on to the listener.
						if (sed.code == ServerErrorGenData.ErrorCodes.RELOGIN && dbGen.getLoginDetailes().getDetailesStatus() != DataStoredGenManager.LoginDetailesStatus.NONE){
							resetSession();
							if (lastRequest != null && lastRequest.getSendRetries() >= 3)
								data.add(sed);
							else
								startAPI(INIT_CODE_AUTO_RELOGIN);
						}
						else
						switch (sed.code) {
							case OTHER_CLIENT_LOGIN:
								postProtocolProblem(sed.message, IProtocolListener.PROTOCOL_PROBLEM_RECONNECT, true, null, true,false);
								break;
							case VALIDATE_FACEBOOK:
								// Switches the stored login to the Facebook method with no name or
								// password, then restarts with the manual login code, again unless
								// the pending request has been retried three or more times.
								dbGen.saveLoginDetails(null,null,LOGIN_METHOD_FACEBOOK,null,dbGen.getAccountId());
								resetSession();
								killProcesses();
								if (lastRequest != null && lastRequest.getSendRetries() >= 3)
									data.add(sed);
								else
									startAPI(INIT_CODE_MANUALLY_LOGIN);
								break;
							case FACEBOOK_LOGIN:
								// Both login failures delete the stored login without a Facebook
								// logout and post a problem without closing the connection.
								resetLogin(false);
								postProtocolProblem(sed.message, IProtocolListener.PROTOCOL_PROBLEM_FACEBOOK_LOGIN, false, null, true, false);
								break;
	
							case LOGIN:
								resetLogin(false);
								postProtocolProblem(sed.message, IProtocolListener.PROTOCOL_PROBLEM_LOGIN, false, null, true, false);
								break;
							default:
								data.add(sed);
						}
						break;	
						
					case LOGIN_INFO:	
						// The session id and server time come first; if they are missing, parsing
						// throws and none of this message's data is delivered.
						setSession(st);
						AccountInfoData aid = new AccountInfoData(st, "Account.", getEnumWrapper("AccountInfo"));
						dbGen.getLoginDetailes().setLoginAccountId(aid.accountId);
						data.add(aid);
						// When saved data is present it is delivered and an empty SetClientData is
						// sent at once.
						if (st.containsKey("SavedData")){
							data.add(new ServerSavedData(st,"",getEnumWrapper("ServerSavedData")));
							setClientData(null);
						}
						
						if (st.getKeyInt("DownloadGames.~Count", false, 0) > 0){
							parseList(st, getEnumWrapper("GameDownloads"), data);
						}
						break;
					case SERVER_POPUP:
						// Nothing is parsed here; popups are read from every message in
						// parseMessage.
						break;	
						
					case PONG:
						data.add(new DataObject(st, "", getEnumWrapper("Pong")));					
						break;

					case SERVER_NOTIFY:
						data.add(new ServerNotifyData(st, "", getEnumWrapper("ServerNotify")));
						break;
					
					case SERVER_ID:
						// Uses "NO ID" when the key is missing; the value is only attached to
						// error reports.
						tavorServerId = st.getKeyString("TavorServerId", false,"NO ID");
						MyLog.printLog(this,"TavorServerId="+tavorServerId);
						break;
					case EMAIL_SENT:
						data.add(new DataObject(st, "", getEnumWrapper("EmailSent")));
						break;
						
					default:
							throw new ProtocolException("type = "+dataType," no such message type");
				}

				if (listNameStr != null){
					parseList(st, getEnumWrapper(listNameStr), data);
				}
		}
		else throw new ProtocolException("type = "+ew.getEnum()," no such message type");
		return parsedEnum;
	}

		/**
		 * Builds one DataObjectList for the given list type, reading elements under "Elements0.",
		 * "Elements1." and so on up to the list's count. Virtual goods and game downloads are also
		 * saved in the store; goods are not added to data. A wrapper that is not infra, or an
		 * unhandled list type, throws.
		 */
		protected void parseList(StringProtocol st, EnumWrapperGen nameEnum,
				ArrayList<DataObject> data) throws Exception {
					if (nameEnum.getType() == EnumWrapperGen.TYPE_ENUM_INFRA){
						EnumWrapperGen.DataTypes listDataType = (EnumWrapperGen.DataTypes) nameEnum.getEnum();
						MyLog.printLog(this,"parseList listDataType = "+listDataType);
						if (listDataType != null){
							String prefix = "Elements";
							switch (listDataType) {
							case LIST_LANGUAGES:
								DataObjectList dataList = new DataObjectList(st,nameEnum);
								dataList.list = new LanguageData[dataList.count];
								for (int i=0; i<dataList.list.length;i++)
									dataList.list[i] = new LanguageData(st,prefix+i+".",null);
								data.add(dataList);						
								break;
							case LIST_COUNTRIES:
								dataList = new DataObjectList(st,nameEnum);
								dataList.list = new CountryData[dataList.count];
								for (int i=0; i<dataList.list.length;i++)
									dataList.list[i] = new CountryData(st,prefix+i+".",null);
								data.add(dataList);										
								break;
								
							case LIST_PAYMENT_METHODS:
								dataList = new DataObjectList(st,nameEnum);
								dataList.list = new PaymentMethodData[dataList.count];
								for (int i=0; i<dataList.list.length;i++)
									dataList.list[i] = new PaymentMethodData(st,prefix+i+".",null);
								data.add(dataList);										
								break;
								
							case LIST_AVATARS:
								dataList = new DataObjectList(st,nameEnum);
								dataList.list = new AvatarData[dataList.count];
								for (int i=0; i<dataList.list.length;i++)
									dataList.list[i] = new AvatarData(st,prefix+i+".",null);
								data.add(dataList);										
								break;		
								
							case LIST_PROCESS_OPTIONS:
								dataList = new DataObjectList(st,nameEnum);
								dataList.list = new ProcessOptionData[dataList.count];
								for (int i=0; i<dataList.list.length;i++)
									dataList.list[i] = new ProcessOptionData(st,prefix+i+".",null);
								data.add(dataList);										
								break;		
							case LIST_VIRTUAL_GOODS:
								dataList = new DataObjectList(st,nameEnum);
								dataList.list = new GoodsCategoryData[dataList.count];
								for (int i=0; i<dataList.list.length;i++)
									dataList.list[i] = new GoodsCategoryData(st,prefix+i+".",null);
								GoodsCategoryData[] gcd = (GoodsCategoryData[]) dataList.getList();
								// goods are kept in the store only, not passed to the listener
								dbGen.setGoodsCategories(gcd);
								break;		
							case LIST_GAME_DOWNLOADS:
								// Game downloads use the "DownloadGames." prefix for the count and
								// "DownloadGames0." style element prefixes, as in LOGIN_INFO.
								dataList = new DataObjectList(st,"DownloadGames.",getEnumWrapper("GameDownloads"));
								dataList.list = new DownloadGameData[dataList.count];
								for (int i=0; i<dataList.list.length;i++)
									dataList.list[i] = new DownloadGameData(st,"DownloadGames"+i+".",null);
								dbGen.setDownloadGames((DownloadGameData[]) dataList.list);
								data.add(dataList);										
								break;

							default:
								throw new ProtocolException("parseList","no such action = "+listDataType);
							}
						}
					}
					else throw new ProtocolException("type = "+nameEnum.getEnum()," no such message type");
				}

		/**
		 * Overridable hooks so that a subclass can return extended settings, error and popup
		 * types; each reads from the message root or from the given prefix.
		 */
		protected GameSettingsGenData parseGameSettings(StringProtocol st) throws Exception{
			return new GameSettingsGenData(st, "", getEnumWrapper("GameSettings"));
		}
		
		protected ServerErrorGenData parseServerError(StringProtocol st) throws Exception{
			return new ServerErrorGenData(st, "", getEnumWrapper("ServerError"));
		}
		
		protected ServerPopupGenData parseServerPopupData(StringProtocol st,String prefix)throws Exception{
			return new ServerPopupGenData(st,prefix, getEnumWrapper("ServerPopup"));
		}
	
	/**
	 * Only a synchronous request, and only while no problem is posted, starts the timeout and
	 * notifies the listener; asynchronous calls do nothing.
	 */
	protected synchronized void listenerStartRequest(boolean isSynchronic){
		MyLog.printLog(this,"listenerStartRequest  isSynchronic="+isSynchronic+"   protocolListener="+protocolListener+"  protocolProblemPosted="+protocolProblemPosted);
		if (isSynchronic && protocolProblemPosted == NO_PROBLEM_POST){
			startRequestTime = System.currentTimeMillis();
			if (protocolListener != null)
				protocolListener.startRequest(isSynchronic);
		}
	}
	
	/**
	 * Clears lastRequest only when type is exactly its expected response; for example, with
	 * ACCOUNT_INFO pending, a PONG changes nothing while ACCOUNT_INFO clears it. The timer is
	 * stopped and the listener told on that match, or on SERVER_ERROR or END_PROCESS whatever is
	 * pending.
	 */
	protected synchronized void listenerStopRequest(Enum type){
		
		boolean stop;
		if (lastRequest == null || lastRequest.getExpectedResponse() == null || lastRequest.getExpectedResponse() != type)
			stop = false;
		else
			stop = true;
		
		if (stop){
			MyLog.printLog(this,"listenerStopRequest() reset the lastRequest = ["+((lastRequest!=null)?lastRequest.getExpectedResponse():lastRequest)+"] with type = ["+type+"]");
			lastRequest = null;
		}

		stop = stop || type == EnumWrapperGen.DataTypes.SERVER_ERROR || type == EnumWrapperGen.DataTypes.END_PROCESS;
		if (stop){
			MyLog.printLog(this,"listenerStopRequest() reset the startRequestTime with type = ["+type+"]");
			startRequestTime = NO_TIME;
			if (protocolListener != null)
				protocolListener.stopRequest();
		}
	}
		
	protected synchronized void listenerDataObjectReceiver(DataObject[] doa){
		listenerDataObjectReceiver(doa, false);
	}

	/**
	 * Drops everything while inactive. While an InitProcess exists, new data goes to its queue
	 * unless forceListener is set; otherwise it joins listenerDataQueue, which is then drained in
	 * order to the current listener. With no listener, the data waits for subscribeListener.
	 */
	protected synchronized void listenerDataObjectReceiver(DataObject[] doa,boolean forceListener){
			if (isActivateProtocolData){
				if (doa != null){
					for (DataObject d : doa) {
						// while the init process runs, its data is held until it ends
						if (initAPIProcess != null && !forceListener)
							initAPIProcess.processMsgQueue.add(d);
						else
							listenerDataQueue.add(d);
					}
				}
				while(protocolListener != null && !listenerDataQueue.isEmpty()){
					DataObject data = listenerDataQueue.remove(0);
						if (!protocolListener.dataObjectReceiver(data))
							MyLog.printLog(this,"the listener: "+((protocolListener != null)?protocolListener.getClass().getSimpleName():null)+" couldn't handle the message "+"["+data.getEWrapper().getEnum()+"]");
				}
			}
	}
	
	/**
	 * Replaces the listener, shows the request in progress while an init runs, or else replays a
	 * posted problem, which also closes the connection. It then reactivates data and flushes
	 * anything queued while no listener was present.
	 */
	public void subscribeListener(IProtocolListener listener) {
		this.protocolListener = listener;
		if (initAPIProcess != null)
			listener.startRequest(true);
		else if (protocolProblemPosted != NO_PROBLEM_POST)
			postProtocolProblem(protocolProblemPostedMessage, protocolProblemPosted, true, null,true,false);
		
		setActivateProtocolData(true);
		listenerDataObjectReceiver(null);
	}

	/**
	 * Only removes the listener if it is the current one. A pending synchronous request outside an
	 * init is dropped so its timeout does not fire after the listener has gone.
	 */
	public void unSubscribeListener(IProtocolListener listener) {
		if (listener != null)
			if (protocolListener == listener)
				protocolListener = null;
		if (initAPIProcess == null && lastRequest != null && lastRequest.isSynchronic()){
			lastRequest = null;
			startRequestTime = NO_TIME;
		}
	}

	/**
	 * Puts the object at the head of the queue; it is delivered on the next flush, not now.
	 */
	public void addForwardDataObject(DataObject obj) {
		listenerDataQueue.add(0,obj);
	}

	/**
	 * Deactivating also discards queued data that has not been delivered.
	 */
	public void setActivateProtocolData(boolean isActive){
		MyLog.printLog(this,"setActivateProtocolData  isActive = "+isActive);
		isActivateProtocolData = isActive;
		if (!isActive)
			listenerDataQueue.clear();
	}


	/**
	 * Code 1 always restarts with auto relogin, code 2 only when login details are stored, and
	 * code 3 posts a reconnect problem; other codes are ignored.
	 */
	public synchronized void connectionProblem(Exception e,int errorConnection) {	
		MyLog.printLog(this,"connectionProblem");
		switch(errorConnection){
			case 1:
				startAPI(INIT_CODE_AUTO_RELOGIN);
				break;
			case 2:
				if (dbGen.getLoginDetailes().getDetailesStatus() != DataStoredGenManager.LoginDetailesStatus.NONE)
					startAPI(INIT_CODE_AUTO_RELOGIN);
				break;
			case 3:
				postProtocolProblem(dbGen.getTranslation("CONNECTION_PROBLEM_TEXT"), IProtocolListener.PROTOCOL_PROBLEM_RECONNECT, true,e,false,true);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Stops the processes and either closes the connection or just ends the request. The same code
	 * is not posted twice in a row unless forced. A Facebook connect problem with a trusted stored
	 * Facebook login, or a Facebook login problem while Facebook is active, restarts with auto
	 * relogin instead. Otherwise a present listener gets the problem and the flag is cleared; with
	 * no listener the flag stays set, blocking sends until subscribeListener replays it.
	 */
	private void postProtocolProblem(final String errorMessage, final int errorCode,final boolean closeConnection,final Exception e,final boolean forcePostToListener,final boolean postToServer){
				MyLog.printLog(this,"postProtocolProblem()!!!  protocolProblemPosted = "+protocolProblemPosted+"   protocolListener = "+((protocolListener != null)?protocolListener.getClass().getSimpleName():protocolListener));
				killProcesses();
				if (closeConnection)
					closeConnector();
				else listenerStopRequest(EnumWrapperGen.DataTypes.END_PROCESS);
				if ((forcePostToListener || protocolProblemPosted != errorCode) ){
					protocolProblemPosted = errorCode;
					protocolProblemPostedMessage = errorMessage;
					DataStoredGenManager.LoginDetailes ld = dbGen.getLoginDetailes();
					if (protocolProblemPosted == IProtocolListener.PROTOCOL_PROBLEM_FACEBOOK_CONNECT && ld.getLoginMethod() == LOGIN_METHOD_FACEBOOK && dbGen.getGameSettingsData().trustFacebookConnect
							&& ld.getLoginFbUid() != null && ld.getLoginAccountId() != null)
						startAPI(INIT_CODE_AUTO_RELOGIN);
					else{
						if (protocolProblemPosted == IProtocolListener.PROTOCOL_PROBLEM_FACEBOOK_LOGIN &&  dbGen.getGameSettingsData().facebookActive){
							ld.setLoginMethod(LOGIN_METHOD_FACEBOOK);
							startAPI(INIT_CODE_AUTO_RELOGIN);
						}
						else{
							if (protocolListener != null){
							initAttempts = 0;
							protocolListener.protocolProblem(errorMessage,errorCode);
							protocolProblemPosted = NO_PROBLEM_POST;
							protocolProblemPostedMessage = null;
							}						
						}
					}
	 			}
				if (postToServer)
					postErrorToServer(e,null);
	}

	/**
	 * Empties the queue, the session and the pending request, and ends any request timer;
	 * forcedConnectorClosed stops queued sends from reopening the connection until the next
	 * InitProcess.
	 */
	private void closeConnector(){
		MyLog.printLog(this,"closeConnector()");
		forcedConnectorClosed = true;
		lastMessageSendTime = NO_TIME;
		lastRequest = null;
		listenerStopRequest(EnumWrapperGen.DataTypes.END_PROCESS);
		connector.dequeueAllMessages();
		resetSession();
		if (connector != null){
			connector.closeConnection();
		}
	}
	
	/**
	 * Adds the session id and server id to every report, plus the extra text when given.
	 */
	private void postErrorToServer(final Exception e,final String data){
		String str = "sessionId="+connector.sessionId+"  tavorServerId="+tavorServerId;
		if (data != null)
			str = str.concat("\n"+data);
		AppGenUtils.postErrorToServer(AppGenUtils.LOG_URL,e, str,null,Float.toString(dbGen.getVersionName())+" type = "+dbGen.getClientName(),
				dbGen.getContext(),false);
	}


	/**
	 * Pinger loop, every 3 s. A request over MAX_REQUEST_TIME is posted as a reconnect problem;
	 * the close this causes clears startRequestTime, so it fires once. With a session it pings
	 * when due and, after CLOSE_CONNECTION_TIME without a user message, posts an idle problem that
	 * closes the connection without a server report.
	 */
	public void run() {
		while (running){
			long now = System.currentTimeMillis();
			if (startRequestTime != NO_TIME && now > startRequestTime + MAX_REQUEST_TIME ){
				MyLog.printLog(this,"REQUEST TIME!! lastRequest = "+((lastRequest!=null)?lastRequest.getMessage():null));
				boolean wasInit = (initAPIProcess != null);
				killProcesses();
				postProtocolProblem(dbGen.getTranslation("RESEND_TEXT"),IProtocolListener.PROTOCOL_PROBLEM_RECONNECT,true,new Exception("REQUEST TIME!! lastRequest = "+
						((lastRequest!=null)?"msg = "+lastRequest.getMessage()+" [Expected = "+lastRequest.getExpectedResponse()+"]":null)
						+"\twasInit = "+wasInit),false,true);
			}
			if (connector.sessionId != null){

				if (nextPingTime < now){
					ping(true);
					// Set here as well because sendMessage skips the timer reset while a problem
					// is posted, and without it the ping would repeat on every pass.
					nextPingTime = System.currentTimeMillis() + PINGING_DELAY;
				}
				if (lastMessageSendTime + CLOSE_CONNECTION_TIME < now ){
					MyLog.printLog(this,"IDLE TIME!!!");
					killProcesses();
					postProtocolProblem(dbGen.getTranslation("DISCONNECT_TEXT"), IProtocolListener.PROTOCOL_PROBLEM_IDLE_TIME,
							true,new Exception("IDLE TIME!!"),false,false);
				}
			}
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				MyLog.printException(this,e);
			}
		}
	}

	
	private void resetPingingTime(long now){
		nextPingTime = now + PINGING_DELAY;
	}

		
	/**
	 * Returns false, doing nothing, while an init runs or a problem is posted. Otherwise a
	 * separate thread closes the connection, waits 1 s and starts an auto relogin, so the caller
	 * does not block.
	 */
	public boolean reConnect(){
		MyLog.printLog(this,"reConnect()  initAPIProcess="+initAPIProcess+"  protocolProblemPosted = "+protocolProblemPosted);
		boolean isPosted;
		if (initAPIProcess == null && protocolProblemPosted == NO_PROBLEM_POST){
			isPosted = true;
			new Thread("ReConnect") {
				public void run() {
						closeConnector();
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						MyLog.printException(this,e);
					}
					startAPI(INIT_CODE_AUTO_RELOGIN);
				}
			}.start();
		}
		else isPosted = false;
		return isPosted;
	}
	
	/**
	 * Call before onDispose so that replies arriving during shutdown are dropped instead of
	 * parsed.
	 */
	public void setOnDisposing() {
		onDisposing = true;
	}
	
	/**
	 * Stops both loops: the notify wakes the response thread at once, while the pinger exits after
	 * its current 3 s sleep. The connector is then disposed and released.
	 */
	public void onDispose() {
		MyLog.printLog(this,"onDispose!!!");
		resetSession();
		running = false;
		synchronized (responseSyncObj){
			responseSyncObj.notifyAll();
		}
		if (connector != null)
			connector.onDispose();
		connector  = null;
		onDisposing = false;
	}

	private void resetSession() {
		connector.sessionId = null;
		tavorServerId = null;
	}
	
	
	/**
	 * Both kills pass false; each process's executeKill clears its own field here.
	 */
	private void killProcesses(){
		if (initAPIProcess != null)
			initAPIProcess.killProcess(false);
		if (serverNotifyProcess != null)
			serverNotifyProcess.killProcess(false);
	}



	public String getFacebookToken() {
		return mFacebook.getAccessToken();
	}
	
	public Facebook getFacebook(){
		return mFacebook;
	}
	
	public String getFbUid(){
		return mFbConnect.getFbUid();
	}
		
	/**
	 * The request timer is cleared so that time spent in the Facebook login screen does not count
	 * toward MAX_REQUEST_TIME; fbAsyncRequest does the same.
	 */
	public void fbConnect(Context currentContext,ActivityRequestListener meRequest){
		startRequestTime = NO_TIME;
		mFbConnect.login(currentContext,meRequest,dbGen.getGameSettingsData().facebookSingleSignOn);
	}
	
	public void fbAsyncRequest(String graphPath,
            AsyncFacebookRunner.RequestListener listener){
		startRequestTime = NO_TIME;
		mFbConnect.request(graphPath, listener);
	}
	
	/**
	 * Sends one server notify message and waits for SERVER_NOTIFY; on success it resends any
	 * retried pending request and, once no notifies remain, returns the connector to mode 1.
	 */
	private class ServerNotifyProcess extends Process{
		public static final int FLAG_SERVER_NOTIFY = 1;
		
		String message;
		
		public ServerNotifyProcess(String message) {
			super("ServerNotify");
			this.message = message;
		}


		public void wakeUp(EnumWrapperGen ew) {
			int flag = 0;
			if (ew != null && ew.getType() != EnumWrapperGen.TYPE_ENUM_INFRA){
				EnumWrapperGen.DataTypes type = (EnumWrapperGen.DataTypes) ew.getEnum();
				switch (type){
					case SERVER_NOTIFY:
						flag = FLAG_SERVER_NOTIFY;
						break;
				}
			}
			wakeUp(flag);
		}


		/**
		 * Killing drops all pending notify state, the queued messages and the pending request, and
		 * returns the connector to mode 1.
		 */
		public void executeKill() {
			super.executeKill();
			serverNotifyProcess = null;
			serverNotifyCount = 0;
			lastRequest = null;
			connector.dequeueAllMessages();
			connector.setConnectorMode(1);
		}


		public void run() {

			StringProtocol st = new StringProtocol();
			st.put("~Type", "ServerNotify");
			st.put("Message", message);
			ServerNotifyData.setLastCallBackMsg(message);
			// Sent directly as a synchronous request with no expected response, so lastRequest
			// keeps the earlier pending request for the resend below.
			boolean isSuccess = sendMessage(st,null,true,true,true,false,true);
			if (isSuccess && waitFor(FLAG_SERVER_NOTIFY)){ 
				serverNotifyCount--;
				serverNotifyProcess = null;
				MyLog.printLog(ApplicationGenAPI.class.getSimpleName(),"we got here - the notify was successful");
				// Stops the current timer first, so it restarts below only for the resent request,
				// and only after the last notify.
				listenerStopRequest(EnumWrapperGen.DataTypes.END_PROCESS);
				MyLog.printLog(ApplicationGenAPI.class.getSimpleName(),"lastRequest = "+((lastRequest!=null)?lastRequest.getMessage():lastRequest)+
						" [send times: "+((lastRequest!=null)?lastRequest.getSendRetries():0)+"]");
				boolean sendLastMessage = lastRequest != null && lastRequest.getSendRetries()>0;
				if (sendLastMessage)
					connector.sendQueue(lastRequest);
				if (serverNotifyCount == 0){
					if (sendLastMessage){
						MyLog.printLog(this,"sendLastMessage = "+sendLastMessage);
						listenerStartRequest(lastRequest.isSynchronic());
					}
					connector.setConnectorMode(1);
				}
			}
		}
		
	}
	
	/**
	 * Sets up the connection, then game settings, then goods, then the stored login. Each step
	 * waits for a flag that wakeUp derives from the parsed type, and the data parsed meanwhile is
	 * held in processMsgQueue.
	 */
	private class InitProcess extends Process{

		/**
		 * Bit flags; FLAG_ANY_DATA is bit 30 and is used for every parsed type not mapped to a
		 * step, as well as for a null wrapper.
		 */
		public static final  int FLAG_ANY_DATA = 1 << 30;
		public static final int FLAG_INIT_GAME_SETTINGS =  1;
		public static final int FLAG_INIT_LOGIN_INFO =  2;
		public static final int FLAG_INIT_GOODS =  4;
		public static final int FLAG_INIT_LOGIN_FB = 8;

		ArrayList<DataObject> processMsgQueue;
		int loginCode;
		boolean isProcess;

		public InitProcess(int loginCode,boolean isProcess) {
			super("InitProcess");
			this.loginCode = loginCode;
			this.isProcess = isProcess;
			processMsgQueue = new ArrayList<DataObject>();
		}

		public void wakeUp(EnumWrapperGen ew) {
			int flag = FLAG_ANY_DATA;
			if (ew != null && ew.getType() == EnumWrapperGen.TYPE_ENUM_INFRA){
				EnumWrapperGen.DataTypes type = (EnumWrapperGen.DataTypes) ew.getEnum();
				switch (type){
					case LOGIN_INFO:
						flag = FLAG_INIT_LOGIN_INFO;
						break;
					case LIST_VIRTUAL_GOODS:
						flag = FLAG_INIT_GOODS;
						break;
					case GAME_SETTINGS:
						flag = FLAG_INIT_GAME_SETTINGS;
						break;
				}
			}
			wakeUp(flag);
		}

			/**
			 * Each run counts toward initAttempts. A waitFor that returns false ends the run
			 * without posting a problem. The open timeout starts at 5000 ms and doubles only after
			 * a first failed open, so it is 10000 ms for the second and third attempts.
			 */
			public void run() {		
				initAttempts++;
				MyLog.printLog(ApplicationGenAPI.class.getSimpleName(),"---InitProcess --- initAttempts="+initAttempts+"  isKillProcess ="+this.isKillProcess);
				resetSession();
				DataStoredGenManager.LoginDetailes loginDetailes = dbGen.loadFileLoginDetailes();
				int i = 0;
				int timeout = 5000;
				Writer result = new StringWriter();
			    PrintWriter printWriter = new PrintWriter(result);
				forcedConnectorClosed = false;
				// each failed step starts a new attempt, up to three
				while (i++ < MAX_ATTEMPTS && !this.isKillProcess){
					MyLog.printLog(ApplicationGenAPI.class.getSimpleName(),"InitProcess run() while retry="+i);
						if (!connector.isConnection()){
							try {
								connector.openConnection(timeout);
								connector.setConnectorMode(2);
								// After opening, the run waits for the first parsed message of any
								// type before it sends anything.
								if (!waitFor(InitProcess.FLAG_ANY_DATA)){
									return;
								}
								MyLog.printLog(ApplicationGenAPI.class.getSimpleName(),"executeInit() after connector.openConnection()");
							} catch (Exception e) {
								printWriter.print("problem open connection:\n");
								e.printStackTrace(printWriter);
								printWriter.print("\n");
								MyLog.printException(this,e);
								connector.closeConnection();
								if (i == 1){
									timeout = timeout * 2;
								}
								continue;
							}
						}
						else{
							connector.setConnectorMode(2);
							MyLog.printLog(ApplicationGenAPI.class.getSimpleName(),"executeInit() isConnection");
						}
					// Settings are fetched when none are stored, and again for a manual relogin.
					if (dbGen.getGameSettingsData() == null || loginCode == INIT_CODE_MANUALLY_RELOGIN){
						boolean success = getGameSetting();
						if (!success)
							continue;
						
						if (!waitFor(FLAG_INIT_GAME_SETTINGS))
							return;
					}

					MyLog.printLog(ApplicationGenAPI.class.getSimpleName(),"executeInit() after getGameSettingsData()");
					
					// Goods are fetched only when the store has none; the parsed list goes to the
					// store through parseList.
					if (dbGen.getGoodsCategories() == null){
						boolean success = getList("VirtualGoods", -1,-1,-1,false,false,false,false);
						if (!success)
							continue;
						
						if (!waitFor(FLAG_INIT_GOODS))
							return;
					}

					MyLog.printLog(ApplicationGenAPI.class.getSimpleName(),"executeInit() after LIST_TYPE_VIRTUAL_GOODS");
									
					DataStoredGenManager.LoginDetailesStatus loginDetailesStatus = loginDetailes.getDetailesStatus();
					int loginMethod = loginDetailes.getLoginMethod();
					MyLog.printLog(ApplicationGenAPI.class.getSimpleName(),"executeInit() loginDetailesStatus="+loginDetailesStatus+"  loginMethod="+loginMethod);
					// With no stored login details, the run skips login and finishes without a
					// session.
					if (loginDetailesStatus != DataStoredGenManager.LoginDetailesStatus.NONE ){
						boolean success;
						switch (loginMethod) {
							case LOGIN_METHOD_REGULAR:				
								success = login(loginDetailes.getLoginName(), loginDetailes.getLoginPass(),loginCode,true);
								if (!success)
									continue;
								if (!waitFor(FLAG_INIT_LOGIN_INFO))
									return;
								break;	
							case LOGIN_METHOD_FACEBOOK:
								GameSettingsGenData gsd = dbGen.getGameSettingsData();
								// With trusted Facebook connect, a full connect is needed only
								// when needFbLoginByTime says so; without it, a full connect is
								// always needed.
								boolean mustFbConnect = (gsd.trustFacebookConnect)?dbGen.needFbLoginByTime(gsd.facebookLoginDays):true;
								MyLog.printLog(ApplicationGenAPI.class.getSimpleName(),"executeInit() mustFbConnect="+mustFbConnect+
										"  loginDetailes.getLoginFbUid()="+loginDetailes.getLoginFbUid()+"  loginDetailes.getLoginAccountId()="+loginDetailes.getLoginAccountId());
								// trusted login with the stored uid and account, if allowed
								if (!mustFbConnect && loginDetailes.getLoginFbUid() != null && loginDetailes.getLoginAccountId() != null
										&& loginFB(null,loginDetailes.getLoginFbUid(), loginDetailes.getLoginAccountId(),loginCode,true)){
									if (!waitFor(FLAG_INIT_LOGIN_INFO))
										return;
									break;
								}
								// Stored details that are not valid make the listener ask for a
								// Facebook connect, bypassing the init hold, and the run waits
								// until onAuthSucceed sets FLAG_INIT_LOGIN_FB.
								if (loginDetailesStatus == DataStoredGenManager.LoginDetailesStatus.EXIST_NOT_VALID){
									listenerDataObjectReceiver(new DataObject[]{new DataObject(getEnumWrapper("FbApiConnect"))},true);
									if (!waitFor(FLAG_INIT_LOGIN_FB))
										return;
								}
								if (mFacebook.isSessionValid()
										&& loginFB(mFacebook.getAccessToken(), mFbConnect.getFbUid(),null, loginCode,true)){
									if (waitFor(FLAG_INIT_LOGIN_INFO)){
										// A successful token login saves the Facebook method, uid
										// and account id so the next init can use the trusted key.
										dbGen.saveLoginDetails(null,null,LOGIN_METHOD_FACEBOOK,getFbUid(),dbGen.getAccountId());
										break;
									}
									return;
								}
								// An invalid Facebook session or a failed send uses up this
								// attempt and retries from the top.
								continue;
							default:
								break;
						}
					}

					// Only inits started by startAPI stop the timer that startAPI began.
					if (isProcess)
						listenerStopRequest(EnumWrapperGen.DataTypes.END_PROCESS);
					
					MyLog.printLog(ApplicationGenAPI.class.getSimpleName(),"lastRequest = "+((lastRequest!=null)?lastRequest.getMessage():lastRequest)+" [send times: "+((lastRequest!=null)?lastRequest.getSendRetries():0)+"]");
					boolean sendLastMessage = lastRequest != null && lastRequest.getSendRetries()>0;
					
					if (sendLastMessage)
						connector.sendQueue(lastRequest);
					
					// While notify messages are pending, the connector is left in mode 2 and the
					// resent request's timer is not restarted here.
					if (serverNotifyCount == 0){
						
						if (sendLastMessage){
							MyLog.printLog(this,"sendLastMessage = "+sendLastMessage);
							listenerStartRequest(lastRequest.isSynchronic());
						}
						connector.setConnectorMode(1);
					}
				
					MyLog.printLog(ApplicationGenAPI.class.getSimpleName(),"we got here - the init was successful");
					initAttempts = 0;
					// InitData goes first in the held data. initAPIProcess is cleared before
					// delivery, so the held items go to the listener queue instead of back into
					// processMsgQueue.
					processMsgQueue.add(0,new InitData(getEnumWrapper("InitData"),loginCode));
					initAPIProcess = null;
					
					DataObject[] doa = new DataObject[processMsgQueue.size()]; 
					listenerDataObjectReceiver(processMsgQueue.toArray(doa));
					return;
				}
				
				// Reached only when every attempt failed without a kill; the report includes the
				// open-connection stack traces gathered above.
				if (i > MAX_ATTEMPTS && !this.isKillProcess)
					postProtocolProblem(dbGen.getTranslation("CONNECTION_PROBLEM_TEXT"), IProtocolListener.PROTOCOL_PROBLEM_RECONNECT, true, 
							new Exception(i+" > MAX_ATTEMPTS"+result.toString()),false,true);
			}
			
			/**
			 * A killed init still delivers the data it held; initAPIProcess is nulled first so the
			 * data reaches the listener queue.
			 */
			protected void executeKill() {
				super.executeKill();
				initAPIProcess = null;				
				connector.setConnectorMode(1);
				if (!processMsgQueue.isEmpty()){
					DataObject[] doa = new DataObject[processMsgQueue.size()]; 
					listenerDataObjectReceiver(processMsgQueue.toArray(doa));
				}
			}
	}

	/**
	 * Handles Facebook auth results from SessionEvents. Success wakes an init waiting for a
	 * Facebook connect and records the login time.
	 */
	private class LoginRequestListener implements SessionEvents.AuthListener {
		
		public LoginRequestListener() {
		}

		public void onAuthSucceed() {
			MyLog.printLog(this,"onAuthSucceed!!!!");
			MyLog.printLog(this,"actionFB() initAPIProcess = "+String.valueOf(initAPIProcess));
			if (getFacebookToken() != null && initAPIProcess != null){
				initAPIProcess.wakeUp(InitProcess.FLAG_INIT_LOGIN_FB);
			}
			if (expectingFBLogin){
				postErrorToServer(null,"FB connect succeed after logout");
				expectingFBLogin = false;
			}
			dbGen.updateLastFBLogin();

		}

		public void onAuthFail(String error,int errorCode) {
			MyLog.printLog(this,"onAuthFail!!!!");
			// Code -9 is kept as a logout error for onLogoutFinish to report; any other code posts
			// a Facebook connect problem without closing the connection, forced to the listener
			// and reported.
			if (errorCode != -9){
				Exception err = new Exception("API onAuthFail:\n"+error);	
				postProtocolProblem("You're not connected to Facebook.\n"+
						"Please press the Re-connect button in order to login.", IProtocolListener.PROTOCOL_PROBLEM_FACEBOOK_CONNECT, false,err,true,true);	
			}
			else{
				expectingLogoutError = true;
				logoutRequestListener.setLogoutError(error);
			}
		}
	}
	
	/**
	 * Handles Facebook logout: begin shows a request and flags the logout, and finish posts a
	 * Facebook connect problem and flags the next successful auth for reporting.
	 */
	private class LogoutRequestListener implements SessionEvents.LogoutListener {
		String error;
	    public void setLogoutError(String error){
	    	this.error = error;
	    }
		public void onLogoutBegin() {
			MyLog.printLog(this,"onLogoutBegin");
			if (protocolListener != null)
				protocolListener.startRequest(true);
			expectingLogoutError = true;
			mFbConnect.logout(dbGen.getContext());
		}
		
		public void onLogoutFinish() {
			if (expectingLogoutError){
				protocolListener.stopRequest();
				Exception err = new Exception("API onLogoutFinish:\n"+error);	
				postProtocolProblem("You're not connected to Facebook.\n"+
						"Please press the Re-connect button in order to login.", IProtocolListener.PROTOCOL_PROBLEM_FACEBOOK_CONNECT, false,err,true,true);	
				expectingLogoutError = false;
				expectingFBLogin = true;
			}
		}
	}	
	
	/**
	 * Subclass entry point taking only a context, alongside the address-taking init above.
	 */
	public abstract void init(Context ctx);
	
	/**
	 * Drains responseQueue in order, parsing each reply on this thread, then sleeps until
	 * stringProtocolResponse or onDispose notifies.
	 */
	private class ConnectorResponseThread extends Thread{

		public ConnectorResponseThread() {
			super("ConnectorResponse");
		}

		public void run() {
			while (running) {
				while (!responseQueue.isEmpty()) {
					StringProtocolBundle spb = responseQueue
							.remove(0);
					parseMessage(spb);
				}
				
				// checked under the lock the notify takes, so a response queued meanwhile is not missed
				synchronized (responseSyncObj) {
					try {
						if (running && responseQueue.isEmpty())
							responseSyncObj.wait();
					} catch (InterruptedException e) {
						MyLog.printException(this, e, "problem at wait");
					}
				}
			}
		}
		
	}
}
