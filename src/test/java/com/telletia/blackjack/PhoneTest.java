package com.telletia.blackjack;

import static org.junit.Assert.assertNotNull;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.telletia.blackjack.application.AppManager;
import com.telletia.blackjack.screens.LoginActivity;
import com.telletia.blackjack.screens.LoginOptionsActivity;
import com.telletia.blackjack.screens.LoginRegisterActivity;
import com.telletia.blackjack.screens.MainMenuActivity;
import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.conn.StringProtocolBundle;
import com.telletia.standin.GameServerStandIn;
import com.telletia.standin.Phone;

/**
 * Base of the job tests: a stand-in game server on a free port, the app pointed at it, and the
 * phone stand-in that launches the app and follows its screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PhoneTest {
	protected GameServerStandIn server;
	protected Phone phone;
	private Thread.UncaughtExceptionHandler handler;

	@Before
	public void startServer() throws Exception {
		handler = Thread.getDefaultUncaughtExceptionHandler();
		server = GameServerStandIn.start(0);
		Phone.useServer("127.0.0.1", server.getPort());
		phone = new Phone(System.out);
	}

	@After
	public void stopAll() {
		// the app's crash handler (set at each start) ends with this run: threads left over from it don't reach the next
		Thread.setDefaultUncaughtExceptionHandler(handler);
		AppManager.getInstance().onDispose(false);
		server.stop();
		// a reconnect or init of this run still under way ends here, not in the next run
		long end = System.currentTimeMillis() + 5000;
		for (int round = 0; round < 2; round++) {
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (t.getName().equals("ReConnect") || t.getClass().getName().endsWith("$InitProcess")) {
					try {
						t.join(Math.max(1, end - System.currentTimeMillis()));
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}
	}

	protected static final long WAIT = 20000;

	/** Waits up to WAIT for the condition, settling the phone meanwhile. */
	protected void waitUntil(BooleanSupplier condition, String what) {
		long end = System.currentTimeMillis() + WAIT;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				phone.print();
				throw new AssertionError("no " + what);
			}
			phone.settle(50);
		}
	}

	/** Waits for the top screen to be of this class. */
	protected <T extends Activity> T expect(Class<T> cls) {
		T a = phone.waitFor(cls, WAIT);
		assertNotNull("expected " + cls.getSimpleName() + " but on " + phone.describe(), a);
		return a;
	}

	/** Waits for a visible view (of the top popup, else of the screen) by id name or text; returns it. */
	protected View await(String name) {
		return phone.await(name, WAIT);
	}

	private View shown(String name) {
		try {
			return phone.find(name);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	protected String text(String name) {
		return ((TextView) phone.find(name)).getText().toString();
	}

	/** Waits until the view by this id name shows the text. */
	protected void waitForText(String name, String text) {
		waitUntil(() -> shown(name) instanceof TextView && text.equals(text(name)), "'" + text + "' in " + name);
	}

	/** From the login/register choice to the login form. */
	protected void toLoginForm() {
		expect(LoginRegisterActivity.class);
		phone.tap("Log in");
		expect(LoginOptionsActivity.class);
		phone.tap("BtnRegular");
		expect(LoginActivity.class);
	}

	/** Fills in the login form and sends it. */
	protected void submitLogin(String email, String password) {
		phone.type("EmailEditText", email).type("PasswordEditText", password).tap("BtnLogin");
	}

	/** Launches the app and logs in with email and password through the login screens. */
	protected MainMenuActivity logInThroughScreens(String email, String password) {
		phone.launch();
		toLoginForm();
		submitLogin(email, password);
		return expect(MainMenuActivity.class);
	}

	/** Registers Ann on the server and logs her in through the login screens; returns the main menu. */
	protected MainMenuActivity logIn() throws Exception {
		registerOnServer("ann@example.com", "secret1", "Ann");
		return logInThroughScreens("ann@example.com", "secret1");
	}

	/** Main menu, settings, sign out: back at the login/register choice. */
	protected void signOut() {
		phone.tap("Settings");
		phone.tap("Sign out");
		expect(LoginRegisterActivity.class);
		// sign out reconnects after a second's pause; a user takes that long to choose again
		phone.settle(3000);
	}

	/** Sends one request to the server as another client would, and returns its first reply after the greeting. */
	protected StringProtocol request(String... keyValues) throws Exception {
		try (Socket s = new Socket("127.0.0.1", server.getPort())) {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			frame(in);
			StringProtocol st = new StringProtocol();
			for (int i = 0; i + 1 < keyValues.length; i += 2) {
				st.put(keyValues[i], keyValues[i + 1]);
			}
			OutputStream out = s.getOutputStream();
			out.write((st.toString() + "\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
			return frame(in);
		}
	}

	private static StringProtocol frame(BufferedReader in) throws Exception {
		StringBuilder sb = new StringBuilder();
		String line;
		while ((line = in.readLine()) != null && line.length() > 0) {
			sb.append(line).append('\n');
		}
		return StringProtocol.parse(sb.toString());
	}

	/** A message arriving from the server, as the client's connector hands it on. */
	protected void serverSends(String text) throws Exception {
		StringProtocolBundle b = new StringProtocolBundle(0);
		b.setMessage(StringProtocol.parse(text).toString());
		AppManager.getInstance().getApi().stringProtocolResponse(new StringProtocolBundle[] { b });
	}

	/** A field of the object or of its superclasses, read past its access. */
	private static Field field(Object o, String name) {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new IllegalArgumentException(name);
	}

	protected static Object get(Object o, String name) {
		try {
			return field(o, name).get(o);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/** An account made on the server the way the client registers one. */
	protected void registerOnServer(String email, String password, String name) throws Exception {
		request("~Type", "Register", "RegisterMethod", "0", "Email", email, "Password", password, "ScreenName", name, "Gender", "M");
	}
}
