package com.telletia.blackjack;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	/** The app's own settings, read through the attr ids R.java pins, point it at this machine. */
	@Test
	public void settingsPointTheAppAtThisMachine() {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		assertEquals("localhost", res.getString(R.attr.SERVER_ADDRESS));
		assertEquals(9500, res.getInteger(R.attr.SERVER_PORT));
	}
}
