package com.telletia.infra.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.telephony.TelephonyManager;

import com.telletia.infra.application.AppGenManager;
import com.telletia.infra.conn.HttpDataBundle;
import com.telletia.infra.conn.HttpDataConnector;
import com.telletia.infra.conn.IHttpDataListener;
import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.ApplicationGenAPI;
import com.telletia.infra.protocol.ProtocolException;
import com.telletia.infra.protocol.dataobjects.AccountBalanceUpdateData;
import com.telletia.infra.protocol.dataobjects.AccountInfoData;
import com.telletia.infra.protocol.dataobjects.AchievementData;
import com.telletia.infra.protocol.dataobjects.CountryData;
import com.telletia.infra.protocol.dataobjects.DownloadGameData;
import com.telletia.infra.protocol.dataobjects.GameSettingsGenData;
import com.telletia.infra.protocol.dataobjects.GoodsCategoryData;
import com.telletia.infra.protocol.dataobjects.GoodsData;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.UUID;

/**
 * This class implement the access to the device storage, and retrieval of the values according to the key.
 * Use Android SQLite API
 * Each Application Must have its own implementation of this class, if required.
 */
public class DataStoredGenManager implements IHttpDataListener
{
	
	/**
	 * This bundle provide support for HTTP data connection
	 */
	public static final String HTTP_EXTRA_FORWARD_LISTENER = "Listener";
	/**
	 * This bundle provide support for HTTP data connection
	 */
	public static final String HTTP_TYPE_DB_IMAGE = "DB Image";
	/**
	 * This bundle provide support for HTTP data connection
	 */
	public static final String HTTP_TYPE_HEAP_IMAGE = "Heap Image";
	/**
	 * This bundle provide support for HTTP data connection
	 */
	public static final String HTTP_TYPE_IMAGE_KEY = "Type image";
	/**
	 * This Key hold the language value
	 */
	public static final String KEY_LANGUAGE = "Language";

	/**
	 * This Key hold the culture value
	 */
	public static final String KEY_CULTURE = "Culture";
	/**
		* This Key hold the sound value
		*/
	public static final String KEY_SOUND = "Sound";
	/**
	 * This Key hold the vibration value
	 */
	public static final String KEY_VIBRATION = "Vibration";
	/**
	 * This Key hold the Facebook last login value
	 */
	public static final String KEY_FACEBOOK_LAST_LOGIN = "Facebook last login";
	/**
	 * This Key hold the Goods Version value
	 */
	public static final String KEY_GOODS_VERSION = "Goods Version";
	/**
	 * File name suffix of the Player Login Details file
	 */
	private static final String LOGIN_DETAILES_FILE_NAME = "login.tmp";	
	/**
	 * Password for file encryption 
	 */
	public static final String PROTECTOR_PASS = "PROTECTOR_PASS_PLACEHOLDER";
	/**
	 * Resource Name Of Profile Avatar
	 */
	public static final String RES_PROFILE_IMAGE = "Profile Image";
	
	/**
	 * This Key hold the Lang information
	 */
	public static final String KEY_TRANSLATION = "Translate";
	/**
	 * This Key hold the Translation version value
	 */
	public static final String KEY_TRANSLATION_VERSION = "Translate Version";
	
	
	
	
	
	/**
	 * hold the data base name
	 */
	private String dbName; 
	/**
	 *hold the db table name 
	 */
	private String tableName;
	/**
	 * Reference to the Data Base Adapter
	 * Assign On: {@link #openDB}
	 * @see DBAdapter
	 */
	private DBAdapter dbAdapter = null;
	/**
	 * Hold a Context Object
	 */
	protected Context mContext;
	/**
	 * Caching Data base values
	 */
	protected static Hashtable<String, byte[]> dbCach;
	
	/**
	 * the time difference in mills between server and local client
	 */
	public long serverDeltaTime;	
	
	/**
	 * Hold the data that needed for login data file
	 */
	private LoginDetailes loginDetailes;
	
	/**
	 * this is version name of current application
	 */
	private float versionName;
	
	/**
	 * true when the server goods version is newer than the stored one, forces reloading the goods images
	 */
	private boolean updateGoodsVersion = false;
	
	private GoodsCategoryData[] goodsCategories;
	
	private DownloadGameData[] downloadGamesData;
	
	private String last_player_url;
	
	private AccountInfoData accountInfoData;
	
	private ArrayList<CountryData> countriesArray;
	
	/**
	 * A reference to the currently active workable string translation,
	 * Can be changed during programs life if Default Language changed.
	 */
	private StringProtocol translation = null;
		
	
	/**
	 * if resource does not exist, set defaultTranslationResFile as default value
	 */
	private int defaultTranslationResFile;
	
	/**
	 * Hold data relative to Server execution session
	 */
	protected GameSettingsGenData gameSettingsData;
	
	
	protected AppGenManager appManager;
	
	
	
	public DataStoredGenManager(AppGenManager app) 
	{
		MyLog.printLog(this,"constructor()");
		appManager = app;
		dbCach = new Hashtable<String, byte[]>();
	}
	
	/**
	 * Release Static Reffereces, For Runtime improvemwnts, Call When app is destroyed
	 */
	public void resetHeapData()
	{
		dbCach.clear();
		mContext = null;
		translation = null;
		System.gc();
	}
	
	
	/**
	 * Open the Data Base and load its values to the cache, if context already set do not reload it.
	 * Load default string translation
	 *
	 * @param ctx the application context to work with
	 * @param dbName dataBaseName
	 * @param tableName dataBaseName tableName inside the dB to use
	 * @param defaultTranslationResFile raw resource of the default translation
	 * @return true on success, false otherwise
	 */
	protected  boolean initDb(Context ctx,String dbName, String tableName, int defaultTranslationResFile)
	{
		boolean initSuccess = false;
		
		this.defaultTranslationResFile = defaultTranslationResFile;
			
		
		if(mContext == null)
		{
			this.dbName = dbName;
			this.tableName = tableName;
			mContext= ctx;
			if(openDB())
			{
				Cursor cursor = this.dbAdapter.getAllRows();
				if(cursor != null)
				{
					cursor.moveToFirst();
					dbCach.clear();
					
					for(int i = 0; i < cursor.getCount(); i++)
					{
						String key = cursor.getString(cursor.getColumnIndex("name"));
						byte [] val = cursor.getBlob(cursor.getColumnIndex("value"));
						dbCach.put(key, val);
						cursor.moveToNext();
					}
					cursor.close();
				}
				initSuccess = true;
			}
			//init API
			appManager.getApi().init(ctx);	
			appManager.getApi().startAPI(ApplicationGenAPI.INIT_CODE_REGULAR);
		}
		else
			initSuccess = true;
		createTranslationStringTable(false);
		return initSuccess;
	}
	
	/**
	 * Return current application Context
	 * @return application context object
	 */
	public Context getContext()
	{
		return(mContext);
	}
	
	/**
	 * Open the data base connection
	 *
	 * @return true on success, false otherwise
	 */
	private boolean openDB()
	{
		//default is false
		boolean open = false;
		try
		{
			if(dbAdapter == null)
				dbAdapter = new DBAdapter(mContext, dbName, tableName);
			//check if the dbAdapter opened
			open = dbAdapter.open();
		}
		catch (SQLException e) 
		{
			MyLog.printException(this,e, "problem at open()");
		}
		return(open);
	}
	
	/**
	 * Determine whether current Key exist of not on current Data Base
	 * @param key a key to search in the dB
	 * @return true if exist or false otherwise.
	 */
	public boolean containsKey(String key)
	{
		return(dbCach.containsKey(key));
	}
	
	
	
	/**
	 * Retrieves {@link String} values,
	 *@param key the value key {@link String}
	 *@return String value for the requested key or null
	 */
	public String getStringValue(String key)
	{
		String value = null;
		byte[] data = dbCach.get(key);
		if(data != null && data.length > 0)
			value = new String(data);
		return value;
		
	}
	/**
	 * Retrieves byte values,
	 *@param key the value key {@link String}
	 *@return byte array value for the requested key or null
	 */
	public byte[] getByteArrayValue(String key)
	{
		return dbCach.get(key);
	}
	
	
	/**
	 * Insert key value pair to existing Database
	 * Do Not affect cashed values, only permanent values.
	 * Must Be Private in order to force to use update method
	 * @param keyIn the value key {@link String}
	 * @param valueIn The value itself
	 */
	private boolean put(String keyIn, byte[] valueIn)
	{
		boolean result = false;
		if(openDB() && keyIn != null)
		{
			dbAdapter.insertRow(keyIn,valueIn);

			result = true;
		}
		return result;
	}
		
	/**
	 * Update the value inside the db base on the key (id)
	 * Override added String For safety
	 *@param keyIn the value key {@link String}
	 *@param valueIn The value itself
	 *@return true if success or false otherwise
	 */
	public boolean update(String keyIn, String valueIn)
	{
		boolean retVal = false;
		if(keyIn != null && valueIn != null)
		{
			retVal = update(keyIn,valueIn.getBytes());
		}
		
		return retVal;
	}
	
	
	/**
	 * Update the value inside the db base on the key (id)
	 *@param keyIn the value key {@link String}
	 *@param valueIn The value itself
	 *@return true if success or false otherwise
	 */
	public boolean update(String keyIn, byte[] valueIn)
	{
		boolean isUpdateDB = false;
		//if current data already exists
		if(openDB())
		{
			if(this.containsKey(keyIn)) 
			{
				isUpdateDB = dbAdapter.updateRowByKeyName(keyIn, valueIn);		
			}
			else
			{
				isUpdateDB = put(keyIn,valueIn);
			}
		}
		//update in cash as well even if failed
		if(dbCach.containsKey(keyIn))
			dbCach.remove(keyIn);
		dbCach.put(keyIn, valueIn);
		return isUpdateDB;
	}
	
	/**
	 * Delete a entire record from Cache and persistent DataBase
	 *@param keyIn the key of the record to delete
	 *@return true if success or false otherwise 
	 */
	public boolean delete(String keyIn)
	{
		//remove from cache if exist
		if(dbCach.containsKey(keyIn))
			dbCach.remove(keyIn);
		return openDB() && dbAdapter.deleteRowByKeyName(keyIn);
	}

	/**
	 * Release all refferences
	 */
	public void onDispose()
	{
		//close data base object
		if(dbAdapter != null)
			dbAdapter.close();
		this.dbCach.clear();
	}

	



	/**
	 * Create Translation String Table,
	 * Set Local Translation file to desired Language
	 * In any case of error, get correspond memory cashed default Language
	 * @return true on success , False otherwise
	 */
	public boolean createTranslationStringTable(boolean clearTranslation)
	{
		
		if(clearTranslation)
			translation = null;
		
		boolean result = true;
		
		if(translation == null || translation.size() <= 0)
		{
		
			MyLog.printLog(this, "createTranslationStringTable!!!");
			
			if(containsKey(KEY_TRANSLATION))
			{
				byte[] data = dbCach.get(KEY_TRANSLATION);
				
				if(data != null && data.length > 0)
				{
					String translationText = new String(data);	
					
					try
					{						
						translation = StringProtocol.parse(translationText);	
						if(translation != null && translation.size() > 0)
						{							
							return true;
						}
					}
					catch (ProtocolException e)
					{
						MyLog.printException(this, e);
					}
				}				
			}
			
			result = setDefaultTranslation(defaultTranslationResFile);
		}
		return result;
		
	}
	
	
	/**
	 * Retrive the current relative (user) word from the translation table
	 * 
	 * @param key the translation key
	 * @return the translated String or Empty String in case of failure
	 * 
	 */
	public String getTranslation(String key)
	{
		String result = "";
		if(createTranslationStringTable(false))			
		{
			result = translation.get(key);
		}
		return result;
		
	}
	
	
	
	/**
	 * Translation update is not supported by default, subclasses may override it.
	 * 
	 * @param translation
	 * @param version
	 * @return always false
	 */
	public boolean updateTranslation(StringProtocol translation, float version)
	{
		return false;
	}
	
	
	
	/**
	 * Update the default file name Option, Right to its update because it is default
	 * @param resFile the file code inside the Application Resources
	 * @return true on string update success False otherwise
	 */
	public boolean setDefaultTranslation(int resFile)
	{
		boolean result = false;
		
		try
		{
			MyLog.printLog(this, "setDefaultTranslation mContext="+mContext);
			InputStream in = mContext.getResources().openRawResource(resFile);
			byte[] buffer = new byte[in.available()];
			in.read(buffer);
			in.close();
			String file = new String(buffer);
			try{
				translation = StringProtocol.parse(file);
				result = true;
			}
			catch (ProtocolException e) 
			{
				MyLog.printException(this, e);
			}
		} catch (IOException e)
		{
			MyLog.printException(this, e);
		}
		
		return result;	
	}
	

		
	
	/* GENERAL SECTION */
	
	/**
	 * Retrieve Default Culture Id
	 * @return the culture id.
	 */
	public int getCultureId()
	{
		return -1;
	}
	
	
	/**
	 * Build a device unique id from the device id, the sim serial number and the android id
	 *
	 * @return the device guid, or empty String if no context
	 */
	public String getDeviceGuid()
	{
		String uuid;
		if(mContext != null)
		{
			final TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
	 
			final String tmDevice, tmSerial, androidId;
			tmDevice = "" + tm.getDeviceId();
			tmSerial = "" + tm.getSimSerialNumber();
			androidId = "" + android.provider.Settings.Secure.getString(mContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
	 
			UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
			uuid = deviceUuid.toString();
			MyLog.printLog(this,"tmDevice = " + tmDevice);
			MyLog.printLog(this,"tmSerial = " + tmSerial);
			MyLog.printLog(this,"androidId = " + androidId);
			MyLog.printLog(this,"ANDROID_ID = " + uuid);
		}
		else
			uuid = "";
		return uuid;
	}

	/**
	 * This is version name of current application.
	 * @return the version name of the application
	 */
	public float getVersionName()
	{
		if(versionName == 0)
		{
			try
			{
				PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(),0);
				versionName = Float.parseFloat(pi.versionName);
			} catch (PackageManager.NameNotFoundException e)
			{
				MyLog.printException(this,e);
			}		
		}
		return (versionName == 0) ? 1: versionName;
	}


	public String getAndroidId() 
	{
		return android.provider.Settings.Secure.getString(mContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
	}
	
	/**
	 * Return the client name.
	 * 
	 * @return empty String by default
	 */
	public String getClientName()
	{
		return "";
	}
	/**
	 * Return the device screen property.
	 * 
	 * @return empty String by default
	 */
	public String getDeviceScreenProperty()
	{
		return "";
	}
	
	/**
	 * Map the server game settings to the correspondent fields.
	 * @param gsd
	 */
	public void setGameSettingsData(GameSettingsGenData gsd) 
	{
		gameSettingsData = gsd;
		if(gsd != null)
		{
			HttpDataConnector.baseUrl = gsd.baseDownloadUrl;
			
			ApplicationGenAPI.MAX_REQUEST_TIME = gsd.messageTimeOut;
			
			AppGenUtils.LOG_URL = gsd.loggerUrl;
			
			float currentGoodsVersion = 0;
			byte[] value = dbCach.get(KEY_GOODS_VERSION);
			if(value != null && value.length > 0)
			{
				currentGoodsVersion = Float.valueOf(new String(value));
			}
			if(currentGoodsVersion < gsd.goodsVersion)
			{	
				updateGoodsVersion = true;
				String goodsVersionText = Float.toString(gsd.goodsVersion);
				
				// Save new Goods Versions to DB
				update(KEY_GOODS_VERSION, goodsVersionText);
			}
		}
		
	}
	
	public GameSettingsGenData getGameSettingsData() 
	{
		return gameSettingsData;
	}

	/**
	 * @param gcd the goodsCategories to set
	 */
	public void setGoodsCategories(GoodsCategoryData[] gcd)
	{
		goodsCategories = gcd;
		//get only goods data from the package
		if(goodsCategories != null)
		{
			ArrayList<GoodsData> gdl = new ArrayList<GoodsData>();			
			for(int i = 0; i < gcd.length; i++)
			{
				GoodsData [] goods = gcd[i].goods;
				for(int j = 0; j < goods.length; j++)
				{
					gdl.add(goods[j]);
				}
			}
			GoodsData[] array = new GoodsData[gdl.size()];
			gdl.toArray(array);
			loadGoodsResources(array);
		}
	}

	/**
	 * @return the goodsCategories
	 */
	public GoodsCategoryData[] getGoodsCategories()
	{
		return goodsCategories;
	}
	
	
	private void loadGoodsResources(final GoodsData[] gdl)
	{
		//if need to update resources in certain goods
		new Thread()
		{
			public void run()
			{
				if(gdl != null)
				{
					for(int i = 0; i < gdl.length; i++)
					{
						if(updateGoodsVersion || !containsKey(gdl[i].bigImageUrl))
						{
							HttpDataBundle hdb = new HttpDataBundle();
							hdb.addDataId(gdl[i].bigImageUrl);
							hdb.addListener(DataStoredGenManager.this);
							hdb.addURL(gdl[i].bigImageUrl);
							HttpDataConnector.getInstance().send(hdb, true);
						}
					}
				}
			};
		}.start();
	}
	
	public void setDownloadGames(DownloadGameData[] data)
	{
		downloadGamesData = data;
	}
	
	public DownloadGameData[] getDownloadGames()
	{
		return downloadGamesData;
	}
	
	public LoginDetailes loadFileLoginDetailes()
	{
		if(loginDetailes != null)
		{
			return loginDetailes;
		}
		
		int loginMethod = ApplicationGenAPI.LOGIN_METHOD_NONE;
		loginDetailes = new LoginDetailes();	
		
		String loginDetailesStr = null;
		try
		{
			loginDetailesStr = ExternalFileManager.importFile(mContext, loginDetailes.loginFileName);
		}catch(Exception e)
		{
			MyLog.printException(this, e);
		}
		
		//if not exist create file
		if(loginDetailesStr == null)
		{
			boolean needSave = false;
			
			//load from db
			//name
			String loginName = getStringValue(LoginDetailes.LOGIN_KEY_NAME);
			if(loginName != null)
			{
				needSave = true;
			}
			
			//password
			String loginPass = getStringValue(LoginDetailes.LOGIN_KEY_PASSWORD);
			if(loginPass != null)
			{
				needSave = true;
				try
				{
					loginPass = Protector.decrypt(loginPass, PROTECTOR_PASS);
				}catch(Exception e)
				{
					MyLog.printException(this, e);
					loginPass = null;
				}
			}
			//method
			String methodVal = getStringValue(LoginDetailes.LOGIN_KEY_METHOD);
			if(methodVal != null)
			{
				needSave = true;
				loginMethod = Integer.parseInt(methodVal);
			}
			
			//get FB
			String loginFbUid = getStringValue(LoginDetailes.LOGIN_KEY_FB_UID);
			if(loginFbUid != null)
			{
				needSave = true;
			}
			//account id
			String accountId = getStringValue(LoginDetailes.LOGIN_KEY_ACCOUNT_ID);
			if(accountId != null)
			{
				needSave = true;
			}
			
			if(needSave)
				saveLoginDetails(loginName, loginPass, loginMethod, loginFbUid,accountId);
		}
		else // find login details file
		{		
			try
			{
				//  extract StringProtocl from encoded string
				StringProtocol st = StringProtocol.parse(Protector.decrypt(loginDetailesStr, PROTECTOR_PASS));
				//name
				String loginName = st.get(LoginDetailes.LOGIN_KEY_NAME);
				//password
				String loginPass = st.get(LoginDetailes.LOGIN_KEY_PASSWORD);
				//method
				String method = st.get(LoginDetailes.LOGIN_KEY_METHOD);
				if(method != null)
				{
					loginMethod = Integer.parseInt(method);
				}
				else
				{
					loginMethod = ApplicationGenAPI.LOGIN_METHOD_NONE;
				}
				String loginFbUid = st.get(LoginDetailes.LOGIN_KEY_FB_UID);
				String accountId = st.get(LoginDetailes.LOGIN_KEY_ACCOUNT_ID);
				
				loginDetailes.setLoginName(loginName);
				loginDetailes.setLoginPass(loginPass);
				loginDetailes.setLoginMethod(loginMethod);
				loginDetailes.setLoginFbUid(loginFbUid);
				loginDetailes.setLoginAccountId(accountId);
			}
			catch(Exception e)
			{
				MyLog.printException(this, e);
			}
		}			
		return loginDetailes;
	}
	
	public void saveLoginDetails(final String loginName,final String loginPass,final int loginMethod,final String loginFbUid,final String accountId)
	{
		if(loginName != null)
		{
			loginDetailes.setLoginName(loginName);
		}
		
		if(loginPass != null)
		{
			loginDetailes.setLoginPass(loginPass);
		}
		
		if(loginMethod > ApplicationGenAPI.LOGIN_METHOD_NONE)
		{
			loginDetailes.setLoginMethod(loginMethod);
		}
		
		if(loginFbUid != null)
		{
			loginDetailes.setLoginFbUid(loginFbUid);
		}
		
		if(accountId != null)
		{
			loginDetailes.setLoginAccountId(accountId);
		}
				
		new Thread()
		{
			public void run() 
			{			
				//create string protocol
				StringProtocol st = new StringProtocol();
				
				if(loginDetailes.getLoginName() != null)
				{
					st.put(LoginDetailes.LOGIN_KEY_NAME, loginDetailes.getLoginName());
				}
								
				if(loginDetailes.getLoginPass() != null)
				{
					st.put(LoginDetailes.LOGIN_KEY_PASSWORD, loginDetailes.getLoginPass());
				}	
				
				st.put(LoginDetailes.LOGIN_KEY_METHOD, Integer.toString(loginDetailes.getLoginMethod()));
				
				if(loginDetailes.getLoginFbUid() != null)
				{
					st.put(LoginDetailes.LOGIN_KEY_FB_UID, loginDetailes.getLoginFbUid());
					
				}
				
				if(loginDetailes.getLoginAccountId() != null)
				{
					st.put(LoginDetailes.LOGIN_KEY_ACCOUNT_ID, loginDetailes.getLoginAccountId());
				}	
				
				try 
				{
					String value = Protector.encrypt(st.toString(), PROTECTOR_PASS);
					ExternalFileManager.exportFile(mContext, loginDetailes.loginFileName,value);
				}
				catch (Exception e)
				{
					MyLog.printException(this, e);
				}
			};
		}.start();				
	}
	
	public class LoginDetailes
	{
		private static final String LOGIN_KEY_NAME = "Login name";
		private static final String LOGIN_KEY_PASSWORD = "Password";
		private static final String LOGIN_KEY_METHOD = "Login method";
		private static final String LOGIN_KEY_FB_UID = "FB uid";
		private static final String LOGIN_KEY_ACCOUNT_ID = "Account id";
				
		//fields
		private String loginName;
		private String loginPass;
		private int loginMethod = ApplicationGenAPI.LOGIN_METHOD_NONE;
		private String loginFbUid;
		private String accountId;
		
		public String loginFileName;
				
		public LoginDetailes()
		{
			loginFileName = mContext.getPackageName() + "." + LOGIN_DETAILES_FILE_NAME;			
		}
		
		/**
		 * @return the loginName
		 */
		public String getLoginName()
		{
			return loginName;
		}
		/**
		 * @param loginName the loginName to set
		 */
		public void setLoginName(String loginName)
		{
			this.loginName = loginName;
			if(loginName == null)
			{
				DataStoredGenManager.this.delete(LOGIN_KEY_NAME);
			}
			else
			{
				DataStoredGenManager.this.update(LOGIN_KEY_NAME, loginName);
			}
		}
		/**
		 * @return the loginPass
		 */
		public String getLoginPass()
		{
			return loginPass;
		}
		/**
		 * @param loginPass the loginPass to set
		 */
		public void setLoginPass(String loginPass)
		{
			this.loginPass = loginPass;
			if(loginPass == null)
			{
				DataStoredGenManager.this.delete(LOGIN_KEY_PASSWORD);
			}
			else
			{
				// kept encrypted like the login file
				try
				{
					DataStoredGenManager.this.update(LOGIN_KEY_PASSWORD, Protector.encrypt(loginPass, PROTECTOR_PASS));
				}catch(Exception e)
				{
					MyLog.printException(this, e);
				}
			}
		}
		/**
		 * @return the loginMethod
		 */
		public int getLoginMethod()
		{
			return loginMethod;
		}
		/**
		 * @param loginMethod the loginMethod to set
		 */
		public void setLoginMethod(int loginMethod)
		{
			this.loginMethod = loginMethod;
			if(loginMethod < 0)
			{
				DataStoredGenManager.this.delete(LOGIN_KEY_METHOD);
			}
			else
			{
				DataStoredGenManager.this.update(LOGIN_KEY_METHOD, Integer.toString(loginMethod));
			}
		}
		/**
		 * @return the loginFbUid
		 */
		public String getLoginFbUid()
		{
			return loginFbUid;
		}
		/**
		 * @param loginFbUid the loginFbUid to set
		 */
		public void setLoginFbUid(String loginFbUid)
		{
			this.loginFbUid = loginFbUid;
			
			if(loginFbUid == null)
			{
				DataStoredGenManager.this.delete(LOGIN_KEY_FB_UID);
			}
			else
			{
				DataStoredGenManager.this.update(LOGIN_KEY_FB_UID, loginFbUid);
			}
		}
		/**
		 * @return the accountId
		 */
		public String getLoginAccountId()
		{
			return accountId;
		}
		/**
		 * @param accountId the accountId to set
		 */
		public void setLoginAccountId(String accountId)
		{
			this.accountId = accountId;
			
			if(accountId  == null)
			{
				DataStoredGenManager.this.delete(LOGIN_KEY_ACCOUNT_ID);
			}
			else
			{
				DataStoredGenManager.this.update(LOGIN_KEY_ACCOUNT_ID, accountId);
			}
		}
		
		public LoginDetailesStatus getDetailesStatus()
		{
			return getDetailesStatus(getLoginMethod());
		}
		
		private LoginDetailesStatus getDetailesStatus(int loginMethod)
		{
			LoginDetailesStatus status;
			
			switch(loginMethod)				
			{
				// login by name and password
				case ApplicationGenAPI.LOGIN_METHOD_REGULAR:
				{
					if(getLoginName() != null && getLoginName().length() > 0 && getLoginPass() != null && getLoginPass().length() > 0)
						status = LoginDetailesStatus.EXIST_VALID;
					else
						status = LoginDetailesStatus.NONE;
				}
				break;
				// login by Facebook
				case ApplicationGenAPI.LOGIN_METHOD_FACEBOOK:
				{
					if(getLoginFbUid() != null && appManager.getApi().getFacebookToken() != null && appManager.getApi().getFacebook().isSessionValid())
						status = LoginDetailesStatus.EXIST_VALID;
					else
						status = LoginDetailesStatus.EXIST_NOT_VALID;
				}
				break;
				default:
					status = LoginDetailesStatus.NONE;
					break;
			}
			
			return status;
		}
		
	}
	
	public enum LoginDetailesStatus
	{
		NONE,
		EXIST_VALID,
		EXIST_NOT_VALID,
	}

	public LoginDetailes getLoginDetailes()
	{
		return loginDetailes;
	}
	
	public void deleteLoginDetailes()
	{
		loginDetailes = new LoginDetailes();
		accountInfoData = null;		
		delete(LoginDetailes.LOGIN_KEY_NAME);
		delete(LoginDetailes.LOGIN_KEY_PASSWORD);
		delete(LoginDetailes.LOGIN_KEY_METHOD);
		delete(LoginDetailes.LOGIN_KEY_FB_UID);
		delete(LoginDetailes.LOGIN_KEY_ACCOUNT_ID);
		ResourceManager.instance.removeCachedResource(RES_PROFILE_IMAGE, true);
		new Thread()
		{
			public void run()
			{
				try
				{
					ExternalFileManager.deleteFile(mContext, loginDetailes.loginFileName);
				}catch(IOException e)
				{
					MyLog.printException(this, e);
				}
			}
		}.start();
	}
	
	public void updateLastFBLogin()
	{
		update(KEY_FACEBOOK_LAST_LOGIN, Long.toString(System.currentTimeMillis()));
	}
	
	public boolean needFbLoginByTime(int days)
	{
		boolean result = false;
		
		String lastLoginText = getStringValue(KEY_FACEBOOK_LAST_LOGIN);
		
		if(lastLoginText != null)
		{
			long lastTime = Long.parseLong(lastLoginText);
			
			Calendar last = Calendar.getInstance();
			last.setTimeInMillis(lastTime);
			
			Calendar nowTime = Calendar.getInstance();
			nowTime.add(Calendar.DATE, -days);
			result = last.compareTo(nowTime) < 0;
		}
		
		return result;
	}

	public void setServerDeltaTime(long utcServerTime)
	{
		long localTime = System.currentTimeMillis();
		serverDeltaTime = localTime - utcServerTime;
		MyLog.printLog(this, "serverDeltaTime = " + serverDeltaTime);
	}


	//Account account
	
	public boolean setAccountInfoData(AccountInfoData accountInfoData)
	{
		return setAccountInfoData(accountInfoData, null);
	}
	
	public boolean setAccountInfoData(AccountInfoData accountInfoData, IHttpDataListener forwardListener)
	{
		this.accountInfoData = accountInfoData;
		
		boolean isAcountImage = false;
		//download image if needed
		if(accountInfoData != null)
		{
			if(isAccountImage(accountInfoData.imageUrl))
			{
				isAcountImage = true;
			}
			else
			{
				last_player_url = accountInfoData.imageUrl;
				
				HttpDataBundle hdb = new HttpDataBundle();
				hdb.addListener(this);
				hdb.addDataId(RES_PROFILE_IMAGE);
				hdb.addExtra(DataStoredGenManager.HTTP_TYPE_IMAGE_KEY, DataStoredGenManager.HTTP_TYPE_HEAP_IMAGE);
				
				if(forwardListener != null)
				{
					hdb.addExtra(DataStoredGenManager.HTTP_EXTRA_FORWARD_LISTENER, forwardListener);
				}
				
				hdb.addURL(last_player_url);
				HttpDataConnector.getInstance().send(hdb, true);
			}
			
			AchievementData ad = accountInfoData.lastAchievement;
			if(ad != null)
			{
				if(!containsKey(ad.url))
				{
					HttpDataBundle hdb = new HttpDataBundle();
					hdb.addDataId(ad.url);
					hdb.addListener(this);
					hdb.addURL(ad.url);
					HttpDataConnector.getInstance().send(hdb, true);
					isAcountImage = false;
				}
			}				
		}
		
		return isAcountImage;
	}
	
	public void updateAccountBalance(AccountBalanceUpdateData abud)
	{
		if(abud != null && accountInfoData != null)
		{
			accountInfoData.balance = abud.balance;
			accountInfoData.diamondsBalance = abud.diamondsBalance;
		}
	}
	

	public String getAccountId()
	{
		return (accountInfoData != null) ? accountInfoData.accountId : null;
	}
	
	public boolean isMyAccount(String account)
	{
		return (account == null) ? false : account.equals(getAccountId());
	}
	
	public String getAccountNickName()
	{
		return (accountInfoData != null) ? accountInfoData.name : null;
	}
	
	
	
	public long getAccountBalance()
	{
		return (accountInfoData != null) ? accountInfoData.balance : 0;
	}
	
	public long getAccountDiamondBalance()
	{
		return (accountInfoData != null) ? accountInfoData.diamondsBalance : 0;
	}
	
	public int getAccountRating()
	{
		return (accountInfoData != null) ? accountInfoData.rank : 0;
	}
	
	public String getAccountRegistrationProccess()
	{
		return (accountInfoData != null) ? accountInfoData.registrationProccess : "";
	}
	
	public AchievementData getAccountAchievement()
	{
		return (accountInfoData != null) ? accountInfoData.lastAchievement : null;
	}
	
	
	public String getAccountImageUrl()
	{
		return (accountInfoData != null) ? accountInfoData.imageUrl : null;
	}
	
	
	public boolean isAccountImage(String url)
	{
		return (ResourceManager.instance.getSetCachedImage(RES_PROFILE_IMAGE, null) != null 
				&& (url == null || url.equals(last_player_url)));
	}
	
	public int getAccountExperience()
	{
		return (accountInfoData != null) ? accountInfoData.experience : 0;
	}
	
	public long getAccountLowerBound()
	{
		return (accountInfoData != null) ? accountInfoData.minimumRankLevel : 0;
	}
	
	public long getAccountUpperBound()
	{
		return (accountInfoData != null) ? accountInfoData.maximumRankLevel : 0;
	}
	
	public int getAccountPosition()
	{
		return (accountInfoData != null) ? accountInfoData.position : -1;
	}
	
	public void setAccountPosition(int pos)
	{
		if(pos > 0)
		{
			accountInfoData.position = pos;
		}
		else
		{
			accountInfoData.position = -1;
		}
	}

	public boolean getIsSound()
	{
		boolean isSound = true;
		byte[] value = getByteArrayValue(KEY_SOUND);
		if(value != null && value.length > 0)
		{
				isSound = value[0] == 1;
		}
		return isSound;
	}
	
	public boolean getIsVibration()
	{
		boolean isVib = AppGenUtils.isVibrationEnabled();
		byte[] value = getByteArrayValue(KEY_VIBRATION);
		if(value != null && value.length > 0)
		{
			isVib = value[0] == 1;
		}
		return isVib;
	}
	
	public ArrayList<CountryData> getCountriesArray()
	{
		if(countriesArray == null)
		{
			countriesArray = new ArrayList<CountryData>();
		}
		return countriesArray;
	}
	
	public void setCountriesArray(CountryData[] countryDataList)
	{
		if(countriesArray == null){
			countriesArray = new ArrayList<CountryData>();
		}else{
			countriesArray.clear();
		}
		if(countryDataList == null || countryDataList.length == 0)
		{
			CountryData tmpCountry = new CountryData();
			tmpCountry.name = "United States";
			tmpCountry.id = 1;
			countriesArray.add(tmpCountry);
		}
		else
		{
			if(countryDataList.length > 1)
			{
				CountryData tmpCountry = new CountryData();
				tmpCountry.name = "Select Country";
				countriesArray.add(tmpCountry);
			}
			for(int i = 0; i < countryDataList.length; i++)
			{
				countriesArray.add(countryDataList[i]);
			}
		}
	}
	
	public ArrayList<String> getCountriesName()
	{
		ArrayList<String> retVal = new ArrayList<String>();
		if(countriesArray == null)
			return retVal;
		else
		{
			for(int i = 0; i < countriesArray.size(); i++)
				retVal.add(countriesArray.get(i).name);
			return retVal;
		}
			
	}
	
	public int getCountryId(String country)
	{
		int id = 0;
		for(int i = 0; i < countriesArray.size(); i++)
		{
			CountryData c = countriesArray.get(i);
			if(c.name.equals(country))
			{
				id = c.id;
				break;
			}
				
		}
		return id;
	}
	
	@Override
	public void httpDataReceiver(DataInputStream dis,
			HttpDataBundle data)
	{
		try{
		String extra = (String) data.getExtra(HTTP_TYPE_IMAGE_KEY);
		if(HTTP_TYPE_HEAP_IMAGE.equals(extra))
		{
			ResourceManager.instance.setInputStreamImage(dis,data.getDataId());
		}
		else
		{
			byte[] buffer = new byte[dis.available()];
			dis.readFully(buffer);
			ResourceManager.instance.setImageDB(mContext, this, buffer, data.getDataId(), true);
					
		}
		
		//forward httpDataReceiver
		IHttpDataListener forwardListener = (IHttpDataListener)data.getExtra(HTTP_EXTRA_FORWARD_LISTENER);
		if(forwardListener != null)
		{
			forwardListener.httpDataReceiver(null, data);
		}
		
		}
		catch(Exception e)
		{
			MyLog.printException(this, e, "httpDataReceiver() Problem setting image:" + data.getDataId());
		}
	}
	
	
	
}
