package com.telletia.blackjack;

import org.junit.Test;

public class SmokeTest extends PhoneTest {
	@Test
	public void launches() throws Exception {
		phone.launch();
		phone.settle(5000);
		phone.print();
	}
}
