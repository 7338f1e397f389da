/*
 * Stores byte values under text names in one SQLite table through an SQLiteOpenHelper: open gets
 * the writable database, the row methods use it, and close releases it. Call open before any row
 * method, since db is null until then and again after close.
 */
package com.telletia.infra.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * A SQLite table of key/value rows: "name" (TEXT, the key) and "value" (BLOB).
 */
public class DBAdapter {
	/**
	 * With onUpgrade empty, raising this number leaves an existing table as it is.
	 */
	private static final int DB_VERSION = 1;
	private static final String KEY_NAME = "name";
	private static final String KEY_VALUE = "value";

	private final String tableName;
	private final SQLiteOpenHelper helper;
	private SQLiteDatabase db;

	public DBAdapter(Context ctx, String dbName, final String tableName) {
		this.tableName = tableName;
		helper = new SQLiteOpenHelper(ctx, dbName, null, DB_VERSION) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// The name is the primary key, so each name has at most one row.
				db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" + KEY_NAME + " TEXT PRIMARY KEY, " + KEY_VALUE + " BLOB)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/**
	 * @return true when the database is open for writing
	 */
	public boolean open() throws SQLException {
		// An open database is reused; on first use or after close the helper is asked again.
		if (db == null || !db.isOpen())
			db = helper.getWritableDatabase();
		return db.isOpen();
	}

	public void close() {
		helper.close();
		db = null;
	}

	public Cursor getAllRows() {
		return db.query(tableName, new String[] { KEY_NAME, KEY_VALUE }, null, null, null, null, null);
	}

	public long insertRow(String name, byte[] value) {
		ContentValues cv = new ContentValues();
		cv.put(KEY_NAME, name);
		cv.put(KEY_VALUE, value);
		// A row with the same name is replaced; returns the new row id, or -1 on failure.
		return db.insertWithOnConflict(tableName, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Changes an existing row only: it returns false when no row has that name, and it inserts
	 * nothing.
	 */
	public boolean updateRowByKeyName(String name, byte[] value) {
		ContentValues cv = new ContentValues();
		cv.put(KEY_VALUE, value);
		return db.update(tableName, cv, KEY_NAME + "=?", new String[] { name }) > 0;
	}

	public boolean deleteRowByKeyName(String name) {
		return db.delete(tableName, KEY_NAME + "=?", new String[] { name }) > 0;
	}
}
