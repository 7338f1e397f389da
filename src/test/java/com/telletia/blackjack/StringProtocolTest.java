/*
 * Checks StringProtocol's text form. A round trip must keep values with newlines, backslashes,
 * extra equals signs, empty and non-ASCII text, and a nested protocol. The test then checks the
 * typed getters for mandatory and optional keys, defaults and bad numbers.
 */
package com.telletia.blackjack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.ProtocolException;

/** The text form every message, the translation table and the stored login file rest on. */
public class StringProtocolTest {

	@Test
	public void textFormRoundTripsEscapesAndNestedProtocols() throws Exception {
		StringProtocol inner = new StringProtocol();
		inner.put("TableId", "T1");
		inner.put("Note", "two\nlines\r\nand a \\n that is no newline\\");
		StringProtocol st = new StringProtocol();
		st.put("~Type", "LoginInfo");
		st.put("Url", "http://127.0.0.1/a?b=c&d==e");
		st.put("Empty", "");
		st.put("Name", "Zoë 黒");
		st.put("SavedData", inner.toString());

		String text = st.toString();
		// Five keys give five lines, so the newlines inside Note, carried in SavedData, must be
		// escaped rather than written raw.
		assertEquals(5, text.split("\n").length);
		StringProtocol back = StringProtocol.parse(text);
		assertEquals(text, back.toString());
		// Only the first '=' on a line separates the key from the value.
		assertEquals("http://127.0.0.1/a?b=c&d==e", back.get("Url"));
		assertEquals("", back.get("Empty"));
		assertEquals("Zoë 黒", back.get("Name"));
		StringProtocol innerBack = StringProtocol.parse(back.get("SavedData"));
		assertEquals("T1", innerBack.get("TableId"));
		// A backslash and a literal "\n" survive two levels of escaping.
		assertEquals("two\nlines\r\nand a \\n that is no newline\\", innerBack.get("Note"));
		// a frame read off the wire may end its lines with CRLF
		StringProtocol crlf = StringProtocol.parse("a=x=y\r\nb=1\r\n");
		assertEquals("x=y", crlf.get("a"));
		assertEquals("1", crlf.get("b"));
	}

	@Test
	public void mandatoryKeysAndBadNumbersThrowProtocolException() throws Exception {
		StringProtocol st = StringProtocol.parse("Count=3\nBad=12x\nFlag=True\n");
		assertEquals(3, st.getKeyInt("Count", true));
		// A missing optional key yields the given default, or null when no default is given.
		assertEquals(7, st.getKeyInt("Missing", false, 7));
		assertEquals(5L, st.getKeyLong("Missing", false, 5L));
		assertNull(st.getKeyString("Missing", false));
		assertEquals(true, st.getKeyBoolean("Flag", true, false));
		expectProtocolException(() -> st.getKeyString("Missing", true));
		expectProtocolException(() -> st.getKeyInt("Missing", true, 7));
		// A malformed number throws even when the key is optional.
		expectProtocolException(() -> st.getKeyInt("Bad", false));
		expectProtocolException(() -> st.getKeyLong("Bad", true));
		expectProtocolException(() -> st.getKeyFloat("Bad", false));
		expectProtocolException(() -> StringProtocol.parse("~Type=GameSettings\nno equals sign here\n"));
	}

	/**
	 * Unlike Runnable, Call lets lambdas throw checked exceptions.
	 */
	private interface Call {
		void run() throws Exception;
	}

	/**
	 * Any other exception propagates and fails the test; the AssertionError from fail is not
	 * caught here.
	 */
	private static void expectProtocolException(Call c) throws Exception {
		try {
			c.run();
			fail("no ProtocolException");
		} catch (ProtocolException e) {
			// expected
		}
	}
}
