package com.telletia.blackjack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.paypal.android.MEP.PayPalActivity;
import com.paypal.android.MEP.PayPalPayment;
import com.telletia.blackjack.screens.GameActivity;
import com.telletia.blackjack.screens.PaymentMethodsListActivity;
import com.telletia.standin.GameServerStandIn;
import com.telnerix.android.engine.activities.ZongPaymentActivity;
import com.telnerix.android.engine.provider.ZongPersistanceHelper;
import com.telnerix.android.engine.provider.ZongPersistanceProvider;
import com.telnerix.android.engine.zongpay.ZongUriResolver;

/** Buying chips from the main menu and the table, against the stand-in servers (billing answers unpaid). */
public class PaymentsTest extends PhoneTest {
	/** Opens the payment screen from a main-menu row and waits for its first tab. */
	private PaymentMethodsListActivity payments(String... rows) {
		for (String row : rows) {
			phone.tap(row);
		}
		PaymentMethodsListActivity screen = expect(PaymentMethodsListActivity.class);
		await("Tab1Btn");
		return screen;
	}

	private String tab(String name) {
		View v = phone.find(name);
		return ((ToggleButton) v).isChecked() + " " + ((TextView) v).getText();
	}

	private boolean hidden(String name) {
		return !phone.top().findViewById(phone.top().getResources().getIdentifier(name, "id", phone.top().getPackageName())).isShown();
	}

	private void assertHidden(String name) {
		assertTrue(name + " hidden", hidden(name));
	}

	/** No row is left waiting on a payment ("Loading..." instead of BUY). */
	private void assertRowsReady() {
		try {
			phone.find("Loading...");
			fail("a row still waits on its payment");
		} catch (IllegalArgumentException e) {
			phone.find("BUY");
		}
	}

	/** The purchase notifies the stand-in game server recorded. */
	private List<?> notifies() throws Exception {
		return (List<?>) get(server, "notifies");
	}

	/** Buy chips lists the methods as tabs, each with its chip packages. */
	@Test
	public void buyChipsListsMethodsInTabsWithPackages() throws Exception {
		logIn();
		payments("Buy chips");
		assertEquals("true PayPal", tab("Tab1Btn"));
		assertEquals("false Mobile", tab("Tab2Btn"));
		assertEquals("false Credit card", tab("Tab3Btn"));
		phone.find("1000 chips for $1.99");
		phone.find("5000 chips for $7.99");
		phone.find("12000 chips for $14.99");
		phone.find("20% extra");
		assertEquals("BUY", ((TextView) phone.find("BuyChipBtn")).getText().toString());
		assertHidden("BottomBg");

		phone.tap("Tab2Btn");
		assertEquals("false PayPal", tab("Tab1Btn"));
		assertEquals("true Mobile", tab("Tab2Btn"));
		phone.find("BottomBg");
		phone.find("12000 chips for $14.99");
	}

	/** From the table's menu, the PayPal checkout fails unpaid; the screen shows the error and nothing is notified. */
	@Test
	public void payPalFromTableComesBackUnpaid() throws Exception {
		logIn();
		phone.tap("PLAY NOW");
		expect(GameActivity.class);
		phone.menu("buy_chips_menu");
		payments();
		phone.tap("5000 chips for $7.99");
		PayPalActivity checkout = expect(PayPalActivity.class);
		PayPalPayment payment = (PayPalPayment) checkout.getIntent().getSerializableExtra("com.paypal.android.MEP.PAYMENT");
		assertEquals("7.99 USD payments@127.0.0.1 Blackjack 5000 chips", payment.getSubtotal() + " "
				+ payment.getCurrencyType() + " " + payment.getRecipient() + " " + payment.getMerchantName() + " " + payment.getDescription());
		phone.tap("Pay");
		expect(PaymentMethodsListActivity.class);
		phone.find("Unexpected error SERVICE_UNAVAILABLE");
		phone.find("Please try again");
		phone.tap("OK");
		phone.settle(500);
		assertEquals("[]", notifies().toString());
		assertRowsReady();
	}

	/** Earn -> Mobile payment lists carrier billing only; the engine's flow with the Zong stand-in ends unpaid. */
	@Test
	public void carrierBillingFromEarnComesBackUnpaid() throws Exception {
		logIn();
		payments("Earn free chips", "Mobile payment");
		assertEquals("true Mobile", tab("Tab1Btn"));
		assertHidden("Tab2Btn");
		phone.tap("5000 chips for $7.99");
		expect(ZongPaymentActivity.class);
		await("Enter your mobile number");
		phone.type("EditText", "+15555550123").tap("Continue");
		await("Choose a package, it is charged to the phone bill of +15555550123");
		await("5000 chips for $7.99  7.99 USD");
		phone.tap("Buy");
		await("Carrier billing is not available for +15555550123, nothing was charged");
		phone.tap("OK");
		expect(PaymentMethodsListActivity.class);
		assertRowsReady();
		phone.settle(500);
		assertEquals("[]", notifies().toString());
	}

	/** An insert that fails (columns the price point table lacks) keeps the stored price points. */
	@Test
	public void failedInventoryInsertKeepsTheStoredPricePoints() {
		ZongPersistanceProvider provider = Robolectric.setupContentProvider(ZongPersistanceProvider.class);
		Uri uri = ZongUriResolver.getPricePointsContentUri(RuntimeEnvironment.getApplication().getPackageName());
		provider.insert(uri, ZongPersistanceHelper.ppSetContentValues("ref1", "US", "USD", null));
		provider.insert(uri, ZongPersistanceHelper.phoneSetContentValues("+15555550123", "US", "en", "USD", null));
		try (Cursor c = provider.query(uri, null, null, null, null)) {
			assertEquals(1, c.getCount());
		}
	}

	/** A web method's package opens its link outside the app. */
	@Test
	public void webMethodOpensItsLink() throws Exception {
		logIn();
		PaymentMethodsListActivity screen = payments("Buy chips");
		phone.tap("Tab3Btn");
		phone.tap("1000 chips for $1.99");
		assertEquals(1, phone.opened.size());
		Intent link = phone.opened.get(0);
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertTrue(link.getDataString(), link.getDataString().matches("http://127\\.0\\.0\\.1:\\d+/buy\\?method=2&item=chips_1000&account=\\d+"));
		assertSame(screen, phone.top());
		assertRowsReady();
	}

	/** Back from Buy chips offers mobile payment in a popup; Yes lists the mobile methods. */
	@Test
	public void backOffersMobilePaymentList() throws Exception {
		logIn();
		PaymentMethodsListActivity screen = payments("Buy chips");
		phone.back();
		phone.find("Mobile payment");
		phone.find("You can also pay with your phone bill. Go to mobile payment?");
		phone.tap("Yes");
		await("Mobile");
		assertSame(screen, phone.top());
		assertEquals("true Mobile", tab("Tab1Btn"));
		assertHidden("Tab2Btn");
		phone.find("5000 chips for $7.99");
	}
}
