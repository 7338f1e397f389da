package com.telletia.blackjack;

import static org.junit.Assert.assertNotNull;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.telletia.blackjack.application.AppManager;
import com.telletia.blackjack.screens.LoginActivity;
import com.telletia.blackjack.screens.LoginOptionsActivity;
import com.telletia.blackjack.screens.LoginRegisterActivity;
import com.telletia.blackjack.screens.MainMenuActivity;
import com.telletia.infra.conn.StringProtocol;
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

	/** Launches the app and goes from the login/register choice to the login form. */
	protected void toLoginScreen() {
		phone.launch();
		assertNotNull(phone.waitFor(LoginRegisterActivity.class, 20000));
		phone.tap("Log in");
		assertNotNull(phone.waitFor(LoginOptionsActivity.class, 20000));
		phone.tap("BtnRegular");
		assertNotNull(phone.waitFor(LoginActivity.class, 20000));
	}

	/** Launches the app and logs in with email and password through the login screens. */
	protected MainMenuActivity logInThroughScreens(String email, String password) {
		toLoginScreen();
		phone.type("EmailEditText", email).type("PasswordEditText", password).tap("BtnLogin");
		MainMenuActivity menu = phone.waitFor(MainMenuActivity.class, 20000);
		assertNotNull(menu);
		return menu;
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

	/** An account made on the server the way the client registers one. */
	protected void registerOnServer(String email, String password, String name) throws Exception {
		request("~Type", "Register", "RegisterMethod", "0", "Email", email, "Password", password, "ScreenName", name, "Gender", "M");
	}
}
