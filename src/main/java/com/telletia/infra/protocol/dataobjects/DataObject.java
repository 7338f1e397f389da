/*
 * Holds the EnumWrapperGen that names a parsed message's kind and offers text dumps for logging.
 * Subclasses call the three-argument constructor, read their own fields from the StringProtocol,
 * and extend toString(StringBuffer), which first writes a separator and the wrapper. The static
 * print helpers dump arrays in the same one-value-per-line form.
 */
package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;

/**
 * <b>File: DataObject.java</b>
 * <p>
 * 
 * <b>Description: </b>
 * <p>
 * Base class to all Data Objects.
 * 
 */
public class DataObject {
	public static final String VALUE_TRUE = "True";

	public static final String KEY_NAME_COUNT = "~Count";

	// values:
	protected EnumWrapperGen	ew;

	/**
	 * ew stays null here, and toString(StringBuffer) dereferences it, so that method needs ew set
	 * before it is called.
	 */
	public DataObject() {
	}

	/**
	 * Creates a new DataObject instance.
	 * 
	 * @param ew
	 *          the enum wrapper.
	 */
	public DataObject(EnumWrapperGen ew) {
		this(null, null, ew);
	}

	/**
	 * Creates a new DataObject instance.
	 * 
	 * @param st
	 *          the string protocol.
	 * @param prefix
	 *          the key prefix.
	 * @param ew
	 *          the enum wrapper.
	 */
	public DataObject(StringProtocol st, String prefix, EnumWrapperGen ew) {
		// st and prefix are not read here; subclasses read their fields from them after this
		// returns.
		this.ew = ew;
	}

	/**
	 * Gets the enum wrapper.
	 * 
	 * @return ew the enum wrapper.
	 */
	public EnumWrapperGen getEWrapper() {
		return ew;
	}

	public void toString(StringBuffer sb) {
		sb.append("----\n");

		sb.append("enumWrapper type = " + this.ew.getType());
		sb.append("\n");
		sb.append("enumWrapper enum = " + this.ew.getEnum());
		sb.append("\n");
	}

	/**
	 * The first line prints the array reference itself in Java's type-and-hash form, then each
	 * non-null element through its own toString(StringBuffer), which supplies its own line breaks;
	 * null elements are skipped with nothing written.
	 */
	public static void printObjectArray(StringBuffer sb, String fieldName, DataObject[] array) {
		sb.append(fieldName + "=" + array);
		sb.append("\n");

		if(array != null && array.length > 0) {
			for (int i = 0; i < array.length; i++) {
				if(array[i] != null) {
					sb.append(fieldName + "[" + i + "] = ");
					array[i].toString(sb);
				}
			}
		} else if(array == null) {
			// For a null array this note, or the length-0 note below, takes the place of the
			// element lines; the newline after the if ends it.
			sb.append(fieldName + " array is null");
		} else if(array.length == 0) {
			sb.append(fieldName + " array lenght is 0");
		}
		
		sb.append("\n");
	}
	
	/**
	 * Same layout with one line per value; e.g. printIntArray(sb, "ids", {4, 7}) writes the
	 * reference line, "ids[0] = 4", "ids[1] = 7" and then a blank line.
	 */
	public static void printIntArray(StringBuffer sb, String fieldName, int[] array) {
		sb.append(fieldName + "=" + array);
		sb.append("\n");

		if(array != null && array.length > 0) {
			for (int i = 0; i < array.length; i++) {
				sb.append(fieldName + "[" + i + "] = " + array[i]);
				sb.append("\n");
			}
		} else if(array == null) {
			sb.append(fieldName + " array is null");
		} else if(array.length == 0) {
			sb.append(fieldName + " array lenght is 0");
		}
		
		sb.append("\n");
	}
	
	/**
	 * Same as printIntArray, for long values.
	 */
	public static void printLongArray(StringBuffer sb, String fieldName, long[] array) {
		sb.append(fieldName + "=" + array);
		sb.append("\n");

		if(array != null && array.length > 0) {
			for (int i = 0; i < array.length; i++) {
				sb.append(fieldName + "[" + i + "] = " + array[i]);
				sb.append("\n");
			}
		} else if(array == null) {
			sb.append(fieldName + " array is null");
		} else if(array.length == 0) {
			sb.append(fieldName + " array lenght is 0");
		}
		
		sb.append("\n");
	}
	
	/**
	 * Same layout for strings; a null element prints as the text null through string
	 * concatenation.
	 */
	public static void printStringArray(StringBuffer sb, String fieldName, String[] array) {
		sb.append(fieldName + "=" + array);
		sb.append("\n");

		if(array != null && array.length > 0) {
			for (int i = 0; i < array.length; i++) {
				sb.append(fieldName + "[" + i + "] = " + array[i]);
				sb.append("\n");
			}
		} else if(array == null) {
			sb.append(fieldName + " array is null");
		} else if(array.length == 0) {
			sb.append(fieldName + " array lenght is 0");
		}
		
		sb.append("\n");
	}

}
