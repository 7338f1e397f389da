package com.telnerix.android.engine.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.telnerix.android.engine.utils.LoggerUtils;

/**
 * Provider backed by a single table. Every URI, whatever its path, reads and writes PRICE_POINT,
 * and getType always reports the dir type.
 */
public class ZongPersistanceProvider extends ContentProvider {

	// Internal Class wide Handlers
	private static final String LOG_TAG = ZongPersistanceProvider.class
			.getSimpleName();
	private static final LoggerUtils logger = LoggerUtils.getInstance();

	// Database Attributes
	public static final String DATABASE_NAME = "MOBILE_ZONGPAY";
	public static final int DATABASE_VERSION = 1;
	/**
	 * query passes the caller's sortOrder through unchanged, so this order applies only when a
	 * caller supplies it.
	 */
	public static final String DEFAULT_SORT_ORDER = "created DESC";
	public static final String PRICEPOINT_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.zong.pp";

	// DB Table: Price Point

	public static final String COL_ROWID = "_id";
	public static final String COL_CREATED = "created";

	public static final String DB_PRICEPOINTS_TABLE_NAME = "PRICE_POINT";

	public static final String COL_PHONE_MSISDN = "msisdn";
	public static final String COL_PHONE_COUNTRY = "country";
	public static final String COL_PHONE_LANG = "lang";
	public static final String COL_PHONE_CURRENCY = "currency";

	public static final String COL_PHONE_IMEAID = "imeaId";
	public static final String COL_PHONE_NETCTRY = "netIsoCountry";
	public static final String COL_PHONE_NETOP = "netOp";
	public static final String COL_PHONE_SIMCTRY = "simIsoCountry";
	public static final String COL_PHONE_SIMOP = "simOp";
	public static final String COL_PHONE_SIMSER = "simSerial";
	public static final String COL_PHONE_SUBID = "subsciberId";

	public static final String COL_PP_SERIALIZED = "serialxml";
	/**
	 * These share the names "country" and "currency" with the phone columns, so values from either
	 * helper set land in the same columns.
	 */
	public static final String COL_PP_COUNTRY = "country";
	public static final String COL_PP_CURRENCY = "currency";
	public static final String COL_PP_CLIENTREF = "clientref";

	/**
	 * SQL Create Script for DB Table Pricepoints.
	 */
	private static final String sqlPricePointCreate;
	static
	{
		StringBuilder sSqlCreate = new StringBuilder();

		sSqlCreate.append("CREATE TABLE ");
		sSqlCreate.append(DB_PRICEPOINTS_TABLE_NAME).append(" (");

		// AUTOINCREMENT keeps row ids from being reused after deletes.
		sSqlCreate.append(COL_ROWID).append(" INTEGER PRIMARY KEY autoincrement,"); // ROWID [AUTO INCREMENT]
		sSqlCreate.append(COL_PP_SERIALIZED).append(" BLOB,");
		sSqlCreate.append(COL_PP_COUNTRY).append(" TEXT,");
		sSqlCreate.append(COL_PP_CURRENCY).append(" TEXT,");
		sSqlCreate.append(COL_PP_CLIENTREF).append(" TEXT,");
		// Has no default in the schema; insert fills it with the current time in milliseconds when
		// the caller omits it.
		sSqlCreate.append(COL_CREATED).append(" BIGINT");

		sSqlCreate.append("); ");
		
		sqlPricePointCreate = sSqlCreate.toString();
	}

	/**
	 * Static but reassigned in onCreate, so all provider instances share the most recently created
	 * helper.
	 */
	private static DatabaseHelper mOpenHelper;

	/**
	 * Creates the DB helper when the provider is created.
	 */
	@Override
	public boolean onCreate() {
		mOpenHelper = new DatabaseHelper(getContext());
		logger.debug(LOG_TAG, "Content Provider Created");
		return true;
	}

	/**
	 * Single Table Returning the dir record
	 */
	@Override
	public String getType(Uri uri) {
		return PRICEPOINT_CONTENT_TYPE;
	}

	/**
	 * Main Query executed to run the SQL. Uses the SQLiteQuery Builder
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(DB_PRICEPOINTS_TABLE_NAME);

		// SQL Open And retrieve DB Connection.
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();

		// Get the database and run the query
		return qb.query(db, projection, selection, selectionArgs, null,
				null, sortOrder);
	}

	/**
	 * Insert Operation For DB Connection. We assure the schema is in good shape
	 * when inserting which may cause an extra DB call in a failure.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {

		ContentValues values;

		if (initialValues != null) {
			// Copied so that adding created does not change the caller's object.
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}

		if (values.containsKey(COL_CREATED) == false) {
			values.put(COL_CREATED, System.currentTimeMillis());
		}

		// Open and insert into the database
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		long rowId = db.insert(DB_PRICEPOINTS_TABLE_NAME, null, values);
		
		// Failed to Insert: the table is made afresh only when it is missing, so stored rows stay
		if (rowId == -1 && DatabaseUtils.queryNumEntries(db, "sqlite_master", "type = 'table' AND name = ?",
				new String[] { DB_PRICEPOINTS_TABLE_NAME }) == 0)
		{
			logger.error(LOG_TAG, "Insertion Failed *** Maybe DB Schema upgrade");
			mOpenHelper.onUpgrade(db, 0, DATABASE_VERSION); // Generic Update
			rowId = db.insert(DB_PRICEPOINTS_TABLE_NAME, null, values);
			if (rowId > 0) {
				logger.debug(LOG_TAG, "Got new Schema Running");
			}
		}

		return (rowId > 0) ? ContentUris.withAppendedId(uri, rowId) : null;
	}

	/**
	 * Deletes the matching rows from the table.
	 */
	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();

		return db.delete(DB_PRICEPOINTS_TABLE_NAME, where, whereArgs);
	}

	/**
	 * Updates the matching rows in the table.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();

		return db.update(DB_PRICEPOINTS_TABLE_NAME, values, where,
				whereArgs);
	}

	/**
	 * DB Creation Helper Initial and Update Operations.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(sqlPricePointCreate);
			logger.debug(LOG_TAG, "Database Created");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			logger.debug(LOG_TAG, "Upgrading database from version",
					Integer.toString(oldVersion),
					Integer.toString(newVersion), "which will destroy all old data");

			// Kills the DB and creates afresh; old data is not preserved
			db.execSQL("DROP TABLE IF EXISTS " + DB_PRICEPOINTS_TABLE_NAME);
			onCreate(db);
		}
	}
}
