/*
 * Converts rows of the provider's table between Android Cursor, ContentValues and
 * newline-separated text, for two record kinds: price points and phone state. The set methods
 * build ContentValues for a write, adding only the arguments that are not null. The get methods
 * copy every column of the cursor's current row, including _id and created, into ContentValues.
 * The toString methods read the same columns as text. Column names all come from
 * ZongPersistanceProvider constants, and every reader expects a cursor already moved onto a row
 * whose projection holds each named column, since getColumnIndexOrThrow throws
 * IllegalArgumentException otherwise.
 */
package com.telnerix.android.engine.provider;

import android.content.ContentValues;
import android.database.Cursor;

import com.telnerix.android.engine.utils.StringUtils;

/**
 * Stateless holder of static mapping methods; nothing is cached between calls, so the cursor stays
 * owned and closed by the caller.
 */
public class ZongPersistanceHelper {

	/**
	 * Maps all DB columns to string for PricePoints.
	 */
	public static String ppToString(Cursor cs) {
		// Each value is followed by a newline, giving six lines in fixed order: id, country,
		// currency, clientref, serialized data, created.
		StringBuilder sb = new StringBuilder();

		sb.append(
				cs.getInt(cs
						.getColumnIndexOrThrow(ZongPersistanceProvider.COL_ROWID)))
				.append("\n");
		sb.append(
				cs.getString(cs
						.getColumnIndexOrThrow(ZongPersistanceProvider.COL_PP_COUNTRY)))
				.append("\n");
		sb.append(
				cs.getString(cs
						.getColumnIndexOrThrow(ZongPersistanceProvider.COL_PP_CURRENCY)))
				.append("\n");
		sb.append(
				cs.getString(cs
						.getColumnIndexOrThrow(ZongPersistanceProvider.COL_PP_CLIENTREF)))
				.append("\n");
		// StringBuilder.append(Object) on a byte[] writes the array's default identity text, not
		// its bytes, so this line only shows that a blob is present.
		sb.append(
				cs.getBlob(cs
						.getColumnIndexOrThrow(ZongPersistanceProvider.COL_PP_SERIALIZED)))
				.append("\n");
		sb.append(
				cs.getLong(cs
						.getColumnIndexOrThrow(ZongPersistanceProvider.COL_CREATED)))
				.append("\n");

		return sb.toString();
	}

	/**
	 * Maps all DB columns to string for Phone State.
	 */
	public static String phoneToString(Cursor cs) {
		// Thirteen newline-terminated lines: id, the four caller-supplied fields, the seven
		// PhoneState fields, then created.
		StringBuilder sb = new StringBuilder();

		sb.append(
				cs.getInt(cs
						.getColumnIndexOrThrow(ZongPersistanceProvider.COL_ROWID)))
				.append("\n");

		sb.append(
				cs.getString(cs
						.getColumnIndexOrThrow(ZongPersistanceProvider.COL_PHONE_MSISDN)))
				.append("\n");
		sb.append(
				cs.getString(cs
						.getColumnIndexOrThrow(ZongPersistanceProvider.COL_PHONE_COUNTRY)))
				.append("\n");
		sb.append(
				cs.getString(cs
						.getColumnIndexOrThrow(ZongPersistanceProvider.COL_PHONE_LANG)))
				.append("\n");
		sb.append(
				cs.getString(cs
						.getColumnIndexOrThrow(ZongPersistanceProvider.COL_PHONE_CURRENCY)))
				.append("\n");

		sb.append(
				cs.getString(cs
						.getColumnIndexOrThrow(ZongPersistanceProvider.COL_PHONE_IMEAID)))
				.append("\n");
		sb.append(
				cs.getString(cs
						.getColumnIndexOrThrow(ZongPersistanceProvider.COL_PHONE_NETCTRY)))
				.append("\n");
		sb.append(
				cs.getString(cs
						.getColumnIndexOrThrow(ZongPersistanceProvider.COL_PHONE_NETOP)))
				.append("\n");
		sb.append(
				cs.getString(cs
						.getColumnIndexOrThrow(ZongPersistanceProvider.COL_PHONE_SIMCTRY)))
				.append("\n");
		sb.append(
				cs.getString(cs
						.getColumnIndexOrThrow(ZongPersistanceProvider.COL_PHONE_SIMOP)))
				.append("\n");
		sb.append(
				cs.getString(cs
						.getColumnIndexOrThrow(ZongPersistanceProvider.COL_PHONE_SIMSER)))
				.append("\n");
		sb.append(
				cs.getString(cs
						.getColumnIndexOrThrow(ZongPersistanceProvider.COL_PHONE_SUBID)))
				.append("\n");

		sb.append(
				cs.getLong(cs
						.getColumnIndexOrThrow(ZongPersistanceProvider.COL_CREATED)))
				.append("\n");

		return sb.toString();
	}

	/**
	 * A null argument leaves its key out entirely, so an update keeps that column's stored value
	 * while an insert leaves it NULL; created is never set here because the provider's insert adds
	 * the current time when the key is missing.
	 */
	public static ContentValues ppSetContentValues(String clientRef,
			String country, String currency, byte[] serialXml) {
		ContentValues v = new ContentValues();

		// COL_PP_COUNTRY and COL_PHONE_COUNTRY both hold "country", as do the two currency
		// constants, so price-point and phone writes fill the same columns.
		if (country != null) {
			v.put(ZongPersistanceProvider.COL_PP_COUNTRY, country);
		}

		if (currency != null) {
			v.put(ZongPersistanceProvider.COL_PP_CURRENCY, currency);
		}

		if (clientRef != null) {
			v.put(ZongPersistanceProvider.COL_PP_CLIENTREF, clientRef);
		}

		// The byte array goes in as a BLOB value; with all four arguments null the result is
		// empty.
		if (serialXml != null) {
			v.put(ZongPersistanceProvider.COL_PP_SERIALIZED, serialXml);
		}

		return v;
	}

	/**
	 * Same rule as ppSetContentValues: msisdn, country, lang and currency are written only when
	 * not null.
	 */
	public static ContentValues phoneSetContentValues(String msisdn,
			String country, String lang, String currency,
			ZongPhoneManager.PhoneState ps) {
		ContentValues v = new ContentValues();

		if (msisdn != null) {
			v.put(ZongPersistanceProvider.COL_PHONE_MSISDN, msisdn);
		}

		if (country != null) {
			v.put(ZongPersistanceProvider.COL_PHONE_COUNTRY, country);
		}

		if (lang != null) {
			v.put(ZongPersistanceProvider.COL_PHONE_LANG, lang);
		}

		if (currency != null) {
			v.put(ZongPersistanceProvider.COL_PHONE_CURRENCY, currency);
		}

		// Unlike the four fields above, these seven columns have no null check of their own; a
		// non-null PhoneState writes all of them together, each through StringUtils.validString.
		if (ps != null) {
			v.put(ZongPersistanceProvider.COL_PHONE_IMEAID,
					StringUtils.validString(ps.getImeaId()));
			v.put(ZongPersistanceProvider.COL_PHONE_NETCTRY,
					StringUtils.validString(ps.getNetIsoCountry()));
			v.put(ZongPersistanceProvider.COL_PHONE_NETOP,
					StringUtils.validString(ps.getNetOp()));
			v.put(ZongPersistanceProvider.COL_PHONE_SIMCTRY,
					StringUtils.validString(ps.getSimIsoCountry()));
			v.put(ZongPersistanceProvider.COL_PHONE_SIMOP,
					StringUtils.validString(ps.getSimOp()));
			v.put(ZongPersistanceProvider.COL_PHONE_SIMSER,
					StringUtils.validString(ps.getSimSerial()));
			v.put(ZongPersistanceProvider.COL_PHONE_SUBID,
					StringUtils.validString(ps.getSubsciberId()));

		}

		return v;
	}

	/**
	 * Retrieve the database current row column values.
	 */
	public static ContentValues ppGetContentValues(Cursor c) {
		// The result includes _id and created, so passing it unchanged to the provider's insert
		// would keep the old timestamp, since created is only filled when absent, and would reuse
		// the old row id.
		ContentValues cv = new ContentValues();
		cv.put(
				ZongPersistanceProvider.COL_ROWID,
				c.getInt(c.getColumnIndexOrThrow(ZongPersistanceProvider.COL_ROWID)));
		cv.put(
				ZongPersistanceProvider.COL_CREATED,
				c.getLong(c.getColumnIndexOrThrow(ZongPersistanceProvider.COL_CREATED)));

		cv.put(
				ZongPersistanceProvider.COL_PP_COUNTRY,
				c.getString(c.getColumnIndexOrThrow(ZongPersistanceProvider.COL_PP_COUNTRY)));
		cv.put(
				ZongPersistanceProvider.COL_PP_CURRENCY,
				c.getString(c.getColumnIndexOrThrow(ZongPersistanceProvider.COL_PP_CURRENCY)));
		cv.put(
				ZongPersistanceProvider.COL_PP_CLIENTREF,
				c.getString(c.getColumnIndexOrThrow(ZongPersistanceProvider.COL_PP_CLIENTREF)));

		// getBlob returns the stored bytes, so this copy keeps the serialized data intact, unlike
		// ppToString.
		cv.put(
				ZongPersistanceProvider.COL_PP_SERIALIZED,
				c.getBlob(c.getColumnIndexOrThrow(ZongPersistanceProvider.COL_PP_SERIALIZED)));

		return cv;
	}

	/**
	 * Retrieve the database current row column values.
	 */
	public static ContentValues phoneGetContentValues(Cursor c) {
		// Reads the same thirteen columns as phoneToString, but keyed by column name, with _id as
		// int and created as long.
		ContentValues cv = new ContentValues();
		cv.put(
				ZongPersistanceProvider.COL_ROWID,
				c.getInt(c.getColumnIndexOrThrow(ZongPersistanceProvider.COL_ROWID)));
		cv.put(
				ZongPersistanceProvider.COL_CREATED,
				c.getLong(c.getColumnIndexOrThrow(ZongPersistanceProvider.COL_CREATED)));

		cv.put(
				ZongPersistanceProvider.COL_PHONE_MSISDN,
				c.getString(c.getColumnIndexOrThrow(ZongPersistanceProvider.COL_PHONE_MSISDN)));
		cv.put(
				ZongPersistanceProvider.COL_PHONE_COUNTRY,
				c.getString(c.getColumnIndexOrThrow(ZongPersistanceProvider.COL_PHONE_COUNTRY)));
		cv.put(
				ZongPersistanceProvider.COL_PHONE_LANG,
				c.getString(c.getColumnIndexOrThrow(ZongPersistanceProvider.COL_PHONE_LANG)));
		cv.put(
				ZongPersistanceProvider.COL_PHONE_CURRENCY,
				c.getString(c.getColumnIndexOrThrow(ZongPersistanceProvider.COL_PHONE_CURRENCY)));

		cv.put(
				ZongPersistanceProvider.COL_PHONE_IMEAID,
				c.getString(c.getColumnIndexOrThrow(ZongPersistanceProvider.COL_PHONE_IMEAID)));
		cv.put(
				ZongPersistanceProvider.COL_PHONE_NETCTRY,
				c.getString(c.getColumnIndexOrThrow(ZongPersistanceProvider.COL_PHONE_NETCTRY)));
		cv.put(
				ZongPersistanceProvider.COL_PHONE_NETOP,
				c.getString(c.getColumnIndexOrThrow(ZongPersistanceProvider.COL_PHONE_NETOP)));
		cv.put(
				ZongPersistanceProvider.COL_PHONE_SIMCTRY,
				c.getString(c.getColumnIndexOrThrow(ZongPersistanceProvider.COL_PHONE_SIMCTRY)));
		cv.put(
				ZongPersistanceProvider.COL_PHONE_SIMOP,
				c.getString(c.getColumnIndexOrThrow(ZongPersistanceProvider.COL_PHONE_SIMOP)));
		cv.put(
				ZongPersistanceProvider.COL_PHONE_SIMSER,
				c.getString(c.getColumnIndexOrThrow(ZongPersistanceProvider.COL_PHONE_SIMSER)));
		cv.put(
				ZongPersistanceProvider.COL_PHONE_SUBID,
				c.getString(c.getColumnIndexOrThrow(ZongPersistanceProvider.COL_PHONE_SUBID)));

		// Each get is a plain copy of one row; a value that is NULL in the database is copied as
		// null.
		return cv;
	}
}
