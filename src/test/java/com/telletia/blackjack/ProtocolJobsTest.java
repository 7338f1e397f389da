/*
 * Tests the protocol client by driving the app through the phone helper against a local game
 * server, sometimes with a socket placed between them. The login test relays the app's connections
 * through a ServerSocket and records what the app writes. The init test answers with a
 * hand-written server whose settings reply cannot parse. The last test drives an
 * ApplicationGenAPI's response thread directly. The between field is shared by relay and the init
 * test, and it is closed after each test so that their accept loops end.
 */
package com.telletia.blackjack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.management.LockInfo;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.telletia.blackjack.application.AppManager;
import com.telletia.blackjack.screens.LoginRegisterActivity;
import com.telletia.blackjack.screens.OpeningActivity;
import com.telletia.blackjack.utils.DataStoredManager;
import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.conn.StringProtocolBundle;
import com.telletia.infra.protocol.ApplicationGenAPI;
import com.telletia.infra.protocol.IProtocolListener;
import com.telletia.standin.Phone;

/** The jobs of the protocol client and data store, against the stand-in game server. */
public class ProtocolJobsTest extends PhoneTest {
	private static final String EMAIL = "ann@example.com", PASSWORD = "secret77", NAME = "Ann";
	/** a socket that the test put between the app and a server */
	private ServerSocket between;

	/**
	 * Closing the socket makes a blocked accept throw IOException, which ends the relay or server
	 * thread started by the test.
	 */
	@After
	public void closeBetween() throws IOException {
		if (between != null) {
			between.close();
		}
	}

	@Test
	public void logInWithEmailAndPasswordSendsThemEncrypted() throws Exception {
		registerOnServer(EMAIL, PASSWORD, NAME);
		StringBuffer wire = new StringBuffer();
		Phone.useServer("127.0.0.1", relay(wire));
		logInThroughScreens(EMAIL, PASSWORD);
		String login = null;
		// Frames end with a blank line, so the recorded text splits on "\n\n"; if several Login
		// frames were sent, the last one is kept.
		for (String frame : wire.toString().split("\n\n")) {
			if ("Login".equals(StringProtocol.parse(frame).get("~Type"))) {
				login = frame;
			}
		}
		assertEquals("True", StringProtocol.parse(login).get("IsSecured"));
		// The raw frame must contain neither the email nor the password in plain text.
		assertFalse(login.contains(EMAIL) || login.contains(PASSWORD));
		assertNotNull(AppManager.getInstance().getApi().getSessionId());
	}

	@Test
	public void translationsLoadFromDefaultTranslation() throws Exception {
		phone.launch();
		expect(LoginRegisterActivity.class);
		Context ctx = RuntimeEnvironment.getApplication();
		StringProtocol file = StringProtocol.parse(new String(
				ctx.getResources().openRawResource(R.raw.default_translation).readAllBytes(), StandardCharsets.UTF_8));
		DataStoredManager db = AppManager.getInstance().getDB();
		for (String key : new String[] {"NEW_USER", "LOGIN", "CONNECTION_PROBLEM_TEXT", "EXIT_APP_TEXT", "YES"}) {
			assertEquals(key, file.get(key), db.getTranslation(key));
		}
		phone.find(file.get("NEW_USER"));
		phone.find(file.get("LOGIN"));
	}

	/**
	 * Init: a reply that does not parse wakes the init process only with "any data", so it goes on
	 * waiting for the game settings (no retry) until the request time runs out; then it is killed
	 * and the screen shows the RESEND_TEXT problem.
	 */
	@Test
	public void initEndsInTheResendProblemWhenTheSettingsReplyDoesNotParse() throws Exception {
		// Port 0 takes a free port on the loopback interface, with a backlog of 5.
		between = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		final StringBuffer asked = new StringBuffer();
		Thread garbling = new Thread(() -> {
			try (Socket s = between.accept()) {
				Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
				// The server id frame is sent before anything is read.
				out.write("~Type=ServerId\nTavorServerId=garbling\n\n");
				out.flush();
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
				// Reads until the app closes the connection, recording only the settings requests,
				// so a retry would add a second line to asked.
				for (String line; (line = in.readLine()) != null;) {
					if (line.equals("~Type=GetGameSettings")) {
						asked.append(line).append('\n');
						// A line without '=' makes StringProtocol.parse throw ProtocolException.
						out.write("~Type=GameSettings\nthis line has no equals sign\n\n");
						out.flush();
					}
				}
			} catch (IOException e) {
				// closed
			}
		});
		// As a daemon, the thread cannot keep the test JVM alive if the socket is never closed.
		garbling.setDaemon(true);
		garbling.start();
		Phone.useServer("127.0.0.1", between.getLocalPort());
		int requestTime = ApplicationGenAPI.MAX_REQUEST_TIME;
		// MAX_REQUEST_TIME is static, so the shorter wait is restored in finally; otherwise it
		// would carry into later tests.
		ApplicationGenAPI.MAX_REQUEST_TIME = 2000;
		try {
			phone.launch();
			await(translation("RESEND_TEXT"));
		} finally {
			ApplicationGenAPI.MAX_REQUEST_TIME = requestTime;
		}
		assertTrue(phone.top() instanceof OpeningActivity);
		// Exactly one settings request shows the app did not ask again after the bad reply.
		assertEquals("~Type=GetGameSettings\n", asked.toString());
		phone.find(translation("BUTTON_EXIT"));
	}

	/** A response queued while the response thread is between its queue check and its wait is parsed all the same. */
	@Test
	public void responseQueuedJustBeforeTheWaitIsParsed() throws Exception {
		// The empty init keeps this api from connecting, so bundles reach it only through
		// stringProtocolResponse.
		ApplicationGenAPI api = new ApplicationGenAPI(null, "test") {
			public void init(Context ctx) {
			}
		};
		// parsed counts bundles handed to the listener; go holds the response thread inside the
		// first callback.
		Semaphore parsed = new Semaphore(0);
		CountDownLatch go = new CountDownLatch(1);
		api.subscribeListener((IProtocolListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IProtocolListener.class }, (proxy, method, args) -> {
					// The proxy answers every IProtocolListener method; only dataObjectReceiver
					// counts as a parse.
					if (!method.getName().equals("dataObjectReceiver"))
						return null;
					parsed.release();
					// Keeps the response thread in the listener until the test holds the lock.
					go.await();
					return true;
				}));
		Object lock = get(api, "responseSyncObj");
		long thread = ((Thread) get(api, "connectorResponseThread")).getId();
		try {
			api.stringProtocolResponse(new StringProtocolBundle[] { new StringProtocolBundle(1) });
			assertTrue(parsed.tryAcquire(5, TimeUnit.SECONDS));
			// Releasing the listener while holding the lock makes the response thread block on
			// entering this monitor after it finds the queue empty. The second bundle is queued in
			// that window. If the queued response were missed, the second tryAcquire would time
			// out after 5 seconds.
			synchronized (lock) {
				go.countDown();
				// the thread has found the queue empty and waits for the lock to wait on
				for (LockInfo l; (l = ManagementFactory.getThreadMXBean().getThreadInfo(thread).getLockInfo()) == null
						|| l.getIdentityHashCode() != System.identityHashCode(lock);) {
					Thread.sleep(10);
				}
				api.stringProtocolResponse(new StringProtocolBundle[] { new StringProtocolBundle(1) });
			}
			assertTrue(parsed.tryAcquire(5, TimeUnit.SECONDS));
		} finally {
			// Disposes the api even when an assertion fails.
			api.onDispose();
		}
	}

	/**
	 * Expected screen texts come from the loaded translation table, so they follow whatever table
	 * the app holds.
	 */
	private static String translation(String key) {
		return AppManager.getInstance().getDB().getTranslation(key);
	}

	/** A port that passes the app's connections on to the server and keeps what the app writes. */
	private int relay(final StringBuffer wire) throws IOException {
		// Each accepted app connection gets its own connection to the server and two pipe threads;
		// only the app-to-server direction is copied into wire.
		between = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(() -> {
			try {
				while (true) {
					Socket app = between.accept();
					Socket srv = new Socket("127.0.0.1", server.getPort());
					pipe(srv.getInputStream(), app.getOutputStream(), null);
					pipe(app.getInputStream(), srv.getOutputStream(), wire);
				}
			} catch (IOException e) {
				// closed
			}
		});
		t.setDaemon(true);
		t.start();
		return between.getLocalPort();
	}

	private static void pipe(final InputStream in, final OutputStream out, final StringBuffer copy) {
		Thread t = new Thread(() -> {
			byte[] buf = new byte[4096];
			try {
				// Stops at end of stream (-1); each chunk is appended to the copy before it is
				// forwarded.
				for (int n; (n = in.read(buf)) > 0;) {
					if (copy != null) {
						copy.append(new String(buf, 0, n, StandardCharsets.UTF_8));
					}
					out.write(buf, 0, n);
					out.flush();
				}
			} catch (IOException e) {
				// one side closed
			}
		});
		t.setDaemon(true);
		t.start();
	}
}
