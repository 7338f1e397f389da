package com.telletia.blackjack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.accounts.AccountManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.telletia.blackjack.application.AppManager;
import com.telletia.blackjack.screens.ForgotPasswordActivity;
import com.telletia.blackjack.screens.GameActivity;
import com.telletia.blackjack.screens.ImageSelectionActivity;
import com.telletia.blackjack.screens.LoginActivity;
import com.telletia.blackjack.screens.LoginOptionsActivity;
import com.telletia.blackjack.screens.LoginRegisterActivity;
import com.telletia.blackjack.screens.MainMenuActivity;
import com.telletia.blackjack.screens.RegistrationActivity;
import com.telletia.blackjack.screens.RegistrationOptionsActivity;
import com.telletia.infra.utils.ExternalFileManager;
import com.telletia.standin.GameServerStandIn;
import com.telletia.standin.Phone;

/** Jobs 1-6 and 15 of the sign-in screens, from the launcher against the stand-in game server. */
public class SignInScreensTest extends PhoneTest {
	/** No stored login -> login/register choice; after a login, a restart logs in by itself. */
	@Test
	public void startAutoLogsInWithStoredDetails() throws Exception {
		registerOnServer("ann@example.com", "secret1", "Ann");
		logInThroughScreens("ann@example.com", "secret1");
		// the details are stored, the password encrypted
		String file = AppManager.getInstance().getDB().getLoginDetailes().loginFileName;
		waitUntil(() -> stored(file).length() > 0, "the stored login");
		assertFalse(stored(file).contains("secret1"));
		String inDb = AppManager.getInstance().getDB().getStringValue("Password");
		assertTrue(inDb != null && !inDb.contains("secret1"));

		phone.back();
		await("Yes");
		phone.tap("Yes");
		phone.settle(500);
		assertNull(phone.top());

		phone = new Phone(System.out).launch();
		expect(MainMenuActivity.class);
		assertEquals("Ann", text("PlayerName"));
	}

	/** A bad email and a short password are refused with a toast; then the login goes through. */
	@Test
	public void loginChecksFieldsThenLogsIn() throws Exception {
		registerOnServer("ann@example.com", "secret1", "Ann");
		phone.launch();
		toLoginForm();
		submitLogin("ann@example", "abc");
		assertEquals("The email address is not valid.\nThe password is not valid.", ShadowToast.getTextOfLatestToast());
		assertTrue(phone.top() instanceof LoginActivity);

		submitLogin("ann@example.com", "secret1");
		expect(MainMenuActivity.class);
		assertEquals("Ann", text("PlayerName"));
	}

	/** Empty name, mismatched passwords and no gender are refused; the form then registers. */
	@Test
	public void registrationChecksFieldsThenOpensAvatars() throws Exception {
		phone.launch();
		expect(LoginRegisterActivity.class);
		phone.tap("NEW USER");
		expect(RegistrationOptionsActivity.class);
		phone.tap("BtnRegular");
		// a cancelled account picker answers with no intent: the form stays in use
		shadowOf(expect(RegistrationActivity.class)).callOnActivityResult(1, Activity.RESULT_CANCELED, null);
		phone.type("EmailEditText", "bob@example.com");
		phone.type("PasswordEditText", "secret1");
		phone.type("RepasswordEditText", "secret2");
		phone.tap("btnRegister");
		assertEquals("Please enter a screen name.\nThe passwords do not match.\nPlease select your gender.",
				ShadowToast.getTextOfLatestToast());
		assertTrue(phone.top() instanceof RegistrationActivity);

		phone.type("ScreenNameEditText", "Bob");
		phone.type("RepasswordEditText", "secret1");
		phone.tap("Male");
		phone.tap("btnRegister");
		expect(ImageSelectionActivity.class);
		assertEquals("10000", request("~Type", "Login", "LoginMethod", "0", "LoginName", "bob@example.com",
				"Password", "secret1").get("Account.Balance"));
	}

	/** An empty email is refused; a filled one is sent and the popup's OK goes back to login. */
	@Test
	public void forgotPasswordRefusesEmptyEmail() throws Exception {
		phone.launch();
		toLoginForm();
		phone.tap("ForgotPasswordText");
		expect(ForgotPasswordActivity.class);
		phone.tap("btnRecover");
		assertEquals("Please enter your email.", ShadowToast.getTextOfLatestToast());

		phone.type("EmailEditText", "ann@example.com");
		phone.tap("btnRecover");
		await("Your password was sent to your email.");
		phone.tap("OK");
		expect(LoginActivity.class);
	}

	/**
	 * Facebook login of an unlinked user gets the server's ASSOCIATE popup, whose Log in
	 * button opens the associate login; that links the account, and the next Facebook login (after
	 * sign out) and Facebook registration land on it.
	 */
	@Test
	public void facebookLinkLoginAndRegister() throws Exception {
		registerOnServer("ann@example.com", "secret1", "Ann");
		phone.launch();
		expect(LoginRegisterActivity.class);
		phone.tap("Log in");
		expect(LoginOptionsActivity.class);
		phone.tap("BtnFacebook");
		await("Exit");
		phone.tap("Log in");
		expect(LoginActivity.class);
		assertEquals("Log in to the account you want to link", text("LoginText"));
		submitLogin("ann@example.com", "secret1");
		expect(MainMenuActivity.class);
		assertEquals("Ann", text("PlayerName"));

		signOut();
		phone.tap("Log in");
		expect(LoginOptionsActivity.class);
		phone.tap("BtnFacebook");
		expect(MainMenuActivity.class);
		assertEquals("Ann", text("PlayerName"));

		signOut();
		phone.tap("NEW USER");
		expect(RegistrationOptionsActivity.class);
		phone.tap("BtnFacebook");
		expect(MainMenuActivity.class);
		assertEquals("Ann", text("PlayerName"));
	}

	/** The device's accounts that are email addresses are offered in the email list, then "Other..."; the first logs in. */
	@Test
	public void emailPickedFromDeviceAccounts() throws Exception {
		registerOnServer("ann@example.com", "secret1", "Ann");
		AccountManager am = AccountManager.get(RuntimeEnvironment.getApplication());
		shadowOf(am).addAccount(new Account("ann@example.com", "com.google"));
		shadowOf(am).addAccount(new Account("not an address", "com.google"));
		phone.launch();
		toLoginForm();
		assertEquals(View.GONE, phone.top().findViewById(R.id.EmailEditText).getVisibility());
		android.widget.Spinner spinner = (android.widget.Spinner) phone.find("EmailDropDown");
		assertEquals(2, spinner.getCount());
		assertEquals("Other...", spinner.getItemAtPosition(1));
		phone.type("PasswordEditText", "secret1");
		phone.tap("BtnLogin");
		expect(MainMenuActivity.class);
		assertEquals("Ann", text("PlayerName"));
	}

	/**
	 * A wrong password gets the server's login error popup; a saved table is resumed after
	 * login; a lost connection gets the connection-problem popup whose Reconnect logs in again.
	 */
	@Test
	public void serverErrorsSavedTableAndReconnect() throws Exception {
		registerOnServer("ann@example.com", "secret1", "Ann");
		String session = request("~Type", "Login", "LoginMethod", "0", "LoginName", "ann@example.com", "Password", "secret1")
				.get("SessionId");
		request("~Type", "FindASeat", "SessionId", session);
		for (int i = 0; i < 10 && request("~Type", "Deal", "Amount", "10", "SessionId", session).toString().contains("EndGame"); i++) {
			// a hand that ended at the deal (blackjack) leaves no table to resume: deal again
		}

		phone.launch();
		toLoginForm();
		submitLogin("ann@example.com", "wrong");
		await("Exit");
		phone.tap("Log in");
		assertNull(phone.dialog());
		assertTrue(phone.top() instanceof LoginActivity);

		submitLogin("ann@example.com", "secret1");
		expect(GameActivity.class);

		int port = server.getPort();
		server.stop();
		await("Reconnect");
		server = GameServerStandIn.start(port);
		registerOnServer("bob@example.com", "secret1", "Bob");
		registerOnServer("ann@example.com", "secret1", "Ann");
		phone.tap("Reconnect");
		// logged in again with the stored details
		waitUntil(() -> "1002".equals(AppManager.getInstance().getDB().getAccountId()), "the login as 1002");
		try {
			phone.find("Reconnect");
			throw new AssertionError("the connection-problem popup is still shown");
		} catch (IllegalArgumentException gone) {
			// the game screen may show its own hint popup; the connection popup is gone
		}
	}

	private static String stored(String file) {
		try {
			String text = ExternalFileManager.importFile(RuntimeEnvironment.getApplication(), file);
			return text == null ? "" : text;
		} catch (Exception e) {
			return "";
		}
	}
}
