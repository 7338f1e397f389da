/*
 * Builds a message with parse() or put() and writes it back with toString(), keeping the order in
 * which keys first arrived. Every typed getter goes through value(), which throws
 * ProtocolException for an absent mandatory key and otherwise returns null so that the getter's
 * default is used.
 */
package com.telletia.infra.conn;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import com.telletia.infra.protocol.ProtocolException;

/**
 * A flat map of String keys to String values, the message of the game protocol.
 * Text form: one "key=value" line per entry, split at the first '=', with '\\', LF and CR escaped.
 */
public class StringProtocol {
	private final LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();

	public StringProtocol() {
	}

	public static StringProtocol parse(String text) throws ProtocolException {
		if (text == null) {
			throw new ProtocolException("text", " is null");
		}
		StringProtocol st = new StringProtocol();
		// Lines ending in CR lose it below and blank lines are skipped, so LF and CRLF text parse
		// alike; a value's own line breaks arrive as a backslash and a letter, so they do not
		// split here.
		for (String line : text.split("\n")) {
			if (line.endsWith("\r")) {
				line = line.substring(0, line.length() - 1);
			}
			if (line.length() == 0) {
				continue;
			}
			int eq = line.indexOf('=');
			if (eq < 0) {
				throw new ProtocolException(line, " has no '='");
			}
			// Only the first '=' splits, so "a=b=c" gives key "a" and value "b=c", and "a=" gives
			// an empty value; a repeated key keeps its first place but takes the later value.
			st.map.put(unescape(line.substring(0, eq)), unescape(line.substring(eq + 1)));
		}
		return st;
	}

	/**
	 * Null keys or values are dropped silently; replacing a key keeps its place in the order.
	 */
	public void put(String key, String value) {
		if (key != null && value != null) {
			map.put(key, value);
		}
	}

	public String get(String key) {
		return map.get(key);
	}

	public boolean containsKey(String key) {
		return map.containsKey(key);
	}

	public boolean isEmpty() {
		return map.isEmpty();
	}

	public int size() {
		return map.size();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : map.entrySet()) {
			sb.append(escape(e.getKey())).append('=').append(escape(e.getValue())).append('\n');
		}
		return sb.toString();
	}

	public String getKeyString(String key, boolean mandatory) throws ProtocolException {
		return getKeyString(key, mandatory, null);
	}

	public String getKeyString(String key, boolean mandatory, String def) throws ProtocolException {
		String v = value(key, mandatory);
		return v == null ? def : v;
	}

	public int getKeyInt(String key, boolean mandatory) throws ProtocolException {
		return getKeyInt(key, mandatory, 0);
	}

	public int getKeyInt(String key, boolean mandatory, int def) throws ProtocolException {
		return number(key, mandatory, def, Integer::parseInt);
	}

	public long getKeyLong(String key, boolean mandatory) throws ProtocolException {
		return getKeyLong(key, mandatory, 0L);
	}

	public long getKeyLong(String key, boolean mandatory, long def) throws ProtocolException {
		return number(key, mandatory, def, Long::parseLong);
	}

	public float getKeyFloat(String key, boolean mandatory) throws ProtocolException {
		return getKeyFloat(key, mandatory, 0f);
	}

	public float getKeyFloat(String key, boolean mandatory, float def) throws ProtocolException {
		return number(key, mandatory, def, Float::parseFloat);
	}

	public boolean getKeyBoolean(String key, boolean mandatory, boolean def) throws ProtocolException {
		String v = value(key, mandatory);
		// Any present value other than "true" in any case, after trimming, reads as false, e.g.
		// "yes" or "1"; def is used only when the key is absent.
		return v == null ? def : "true".equalsIgnoreCase(v.trim());
	}

	/** The value parsed as a number, or def when it is absent. */
	private <T> T number(String key, boolean mandatory, T def, Function<String, T> parse) throws ProtocolException {
		String v = value(key, mandatory);
		try {
			// A present but empty value, as from "Count=", goes to the parser and fails, so it
			// throws instead of giving def; an int above 2147483647 fails the same way.
			return v == null ? def : parse.apply(v.trim());
		} catch (NumberFormatException e) {
			throw new ProtocolException(key, " is not a number: " + v);
		}
	}

	private String value(String key, boolean mandatory) throws ProtocolException {
		String v = map.get(key);
		if (v == null && mandatory) {
			throw new ProtocolException(key, " is missing");
		}
		return v;
	}

	private static String escape(String s) {
		// Backslashes are doubled first, so the backslashes added for LF and CR are not doubled
		// again.
		return s.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r");
	}

	private static String unescape(String s) {
		if (s.indexOf('\\') < 0) {
			return s;
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// A backslash takes the next character: n gives LF, r gives CR, and any other
			// character is kept, so two backslashes give one; a backslash at the very end stays as
			// it is.
			if (c == '\\' && i + 1 < s.length()) {
				char n = s.charAt(++i);
				sb.append(n == 'n' ? '\n' : n == 'r' ? '\r' : n);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
