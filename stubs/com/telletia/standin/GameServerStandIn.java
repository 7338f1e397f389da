// Stand-in for the blackjack game server, which is not rebuilt. A plain Java program on
// 127.0.0.1: TCP for the game protocol (each frame is StringProtocol text followed by one empty
// line, UTF-8; a ServerId greeting is sent on connect) and HTTP (com.sun.net.httpserver) for the
// URLs it hands out (images from the project's placeholder PNGs, help and support pages, popup
// text, the log URL). Accounts live in memory; a new server has none. The table is BlackjackTable.
// Billing is not rebuilt: a purchase notify is recorded and nothing is credited; the carrier-billing
// method points at ZongServerStandIn, which answers unpaid.
// As the phone's HTTP proxy (Phone points http.proxyHost at the HTTP side) it also answers
// Facebook's http://graph.facebook.com/<uid>/picture with the placeholder picture.
// Run: java -cp <classes> com.telletia.standin.GameServerStandIn PORT [HTTP_PORT]
package com.telletia.standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.utils.Protector;

public class GameServerStandIn {
	private static final String KEY = "PROTECTOR_KEY_PLACEHOLDER";
	private static final long START_BALANCE = 10000;
	private static final int AVATARS = 6;
	/** Experience at which ranks 1..9 start; the last entry is the top of rank 9. */
	private static final int[] LEVELS = { 0, 100, 300, 600, 1000, 1500, 2100, 2800, 3600, 4500 };
	/** Process options: code, text, bonus chips. */
	private static final Object[][] PROCESSES = { { 1, "Connect your Facebook account", 1000 },
			{ 2, "Verify your email address", 500 }, { 3, "Like us on Facebook", 500 } };

	/** A message under construction: keys in order, values as text. */
	static class Msg extends LinkedHashMap<String, String> {
		private static final long serialVersionUID = 1L;

		Msg p(String key, Object value) {
			if (value != null) {
				put(key, String.valueOf(value));
			}
			return this;
		}

		Msg putAll(Map<String, String> m, String prefix) {
			for (Map.Entry<String, String> e : m.entrySet()) {
				put(prefix + e.getKey(), e.getValue());
			}
			return this;
		}
	}

	static class Account {
		String id, name, email, password, gender, fbUid, imageUrl, clientData, emailKey;
		long balance = START_BALANCE;
		int diamonds, experience, gamesPlayed, gamesWon, blackjacks, bonusesPaid;
		boolean emailValid, liked;
		BlackjackTable table;
		final List<Msg> popups = new ArrayList<Msg>();
	}

	/** A connection's login: its account and session. */
	private static class Conn {
		Account account;
		String session;
		/** the account's new balance, sent after the reply to a bet or a round that changed it */
		Msg balanceUpdate;
	}

	private final ServerSocket socket;
	private final HttpServer http;
	private final String base;
	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private final Map<String, Account> sessions = new HashMap<String, Account>();
	private final List<StringProtocol> notifies = new ArrayList<StringProtocol>();
	private final Set<Socket> clients = ConcurrentHashMap.newKeySet();
	private int nextId = 1001;
	private static String zong;

	private GameServerStandIn(int port, int httpPort) throws IOException {
		InetAddress local = InetAddress.getByName("127.0.0.1");
		socket = new ServerSocket(port, 50, local);
		http = HttpServer.create(new InetSocketAddress(local, httpPort), 0);
		http.createContext("/", this::web);
		base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	/** The carrier-billing stand-in's base URL; it is started once per JVM, when first listed. */
	private static synchronized String zong() throws IOException {
		if (zong == null) {
			zong = ZongServerStandIn.start(0);
		}
		return zong;
	}

	/** Starts the server on the port (0 = a free port) with its HTTP side on a free port. */
	public static GameServerStandIn start(int port) throws IOException {
		return start(port, 0);
	}

	public static GameServerStandIn start(int port, int httpPort) throws IOException {
		final GameServerStandIn s = new GameServerStandIn(port, httpPort);
		s.http.start();
		Thread t = new Thread("GameServerStandIn") {
			public void run() {
				while (!s.socket.isClosed()) {
					try {
						final Socket c = s.socket.accept();
						synchronized (s.clients) {
							if (s.socket.isClosed()) {
								c.close();
								continue;
							}
							s.clients.add(c);
						}
						Thread r = new Thread(() -> s.serve(c), "GameServerStandIn-client");
						r.setDaemon(true);
						r.start();
					} catch (IOException e) {
						// closed by stop()
					}
				}
			}
		};
		t.setDaemon(true);
		t.start();
		return s;
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	public void stop() {
		synchronized (clients) {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
			for (Socket c : clients) {
				try {
					c.close();
				} catch (IOException e) {
					// already closed
				}
			}
		}
		http.stop(0);
	}

	public static void main(String[] args) throws Exception {
		GameServerStandIn s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println("Game server stand-in on 127.0.0.1:" + s.getPort() + ", HTTP " + s.base);
		Thread.currentThread().join();
	}

	// ---- TCP

	private void serve(Socket c) {
		try {
			Writer out = new OutputStreamWriter(c.getOutputStream(), StandardCharsets.UTF_8);
			Conn conn = new Conn();
			send(out, new Msg().p("~Type", "ServerId").p("TavorServerId", "stand-in-" + getPort()));
			BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8));
			StringBuilder frame = new StringBuilder();
			for (String line; (line = in.readLine()) != null;) {
				if (line.length() > 0) {
					frame.append(line).append('\n');
				} else if (frame.length() > 0) {
					Msg reply;
					synchronized (this) {
						reply = handle(conn, frame.toString());
					}
					frame.setLength(0);
					if (reply != null) {
						send(out, reply);
					}
					if (conn.balanceUpdate != null) {
						send(out, conn.balanceUpdate);
						conn.balanceUpdate = null;
					}
				}
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			clients.remove(c);
			try {
				c.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	private static void send(Writer out, Msg m) throws IOException {
		StringProtocol st = new StringProtocol();
		for (Map.Entry<String, String> e : m.entrySet()) {
			st.put(e.getKey(), e.getValue());
		}
		out.write(st.toString() + "\n");
		out.flush();
	}

	/** Returns the reply, or null when none is due. */
	private Msg handle(Conn c, String text) {
		Msg reply;
		String type = "?";
		try {
			StringProtocol req = StringProtocol.parse(text);
			type = String.valueOf(req.get("~Type"));
			if (c.account == null && sessions.get(req.get("SessionId")) != null) {
				c.session = req.get("SessionId");
				c.account = sessions.get(c.session);
			}
			reply = answer(c, type, req);
		} catch (Exception e) {
			reply = error("General", type + " failed: " + e.getMessage());
		}
		Account a = c.account;
		if (reply != null && a != null && !a.popups.isEmpty()) {
			reply.p("Popups.~Count", a.popups.size());
			for (int i = 0; i < a.popups.size(); i++) {
				reply.putAll(a.popups.get(i), "Popups" + i + ".");
			}
			a.popups.clear();
		}
		return reply;
	}

	private Msg answer(Conn c, String type, StringProtocol req) throws Exception {
		String list = req.get("~Name");
		switch (type) {
		case "GetGameSettings":
			return gameSettings();
		case "Login":
			return login(c, req);
		case "Register":
			return register(c, req);
		case "Ping":
			return new Msg().p("~Type", "Pong");
		case "PasswordRecovery":
			Account r = byEmail(req.get("Email"));
			log("mail to " + req.get("Email") + ": " + (r == null ? "no account uses this address" : "your password is " + r.password));
			return null;
		case "SignOut":
			sessions.remove(c.session);
			c.account = null;
			return null;
		case "GetList":
			if ("VirtualGoods".equals(list)) {
				return new Msg().p("~Type", "VirtualGoods").p("Elements.~Count", 0);
			}
			if ("Avatars".equals(list)) {
				Msg m = new Msg().p("~Type", "List").p("~Name", "Avatars").p("Elements.~Count", AVATARS);
				for (int i = 1; i <= AVATARS; i++) {
					m.p("Elements" + (i - 1) + ".Id", i).p("Elements" + (i - 1) + ".Name", "Avatar " + i)
							.p("Elements" + (i - 1) + ".ImageUrl", base + "avatar/" + i + ".png");
				}
				return m;
			}
			break;
		}
		Account a = c.account;
		if (a == null) {
			return "SetClientData".equals(type) || "DownloadGamesStatus".equals(type) ? null
					: error("ReLogin", "Your session has ended. Please log in again.");
		}
		switch (type) {
		case "GetList":
			if ("ProcessOptions".equals(list)) {
				return processOptions(a);
			} else if ("PaymentMethods".equals(list)) {
				return payments(a, req);
			} else if ("PlayerInfoList".equals(list)) {
				return playerLists(a, req);
			}
			return error("General", "There is no list named " + list + ".");
		case "GetAccountInfo":
			return accountInfo(a);
		case "SetPlayerAvatar":
			if ("1".equals(req.get("ImageType"))) {
				String uid = fbUid(req.get("FacebookToken"));
				if (uid == null) {
					return facebookFailed();
				}
				a.imageUrl = base + "fbpicture/" + uid + ".png";
				// the client keeps a Facebook login from here on: the account is linked, unless another has it
				if (byFb(uid) == null) {
					a.fbUid = uid;
				}
			} else {
				int avatar = (int) toLong(req.get("AvatarId"), 0);
				if (avatar < 1 || avatar > AVATARS) {
					return error("General", "There is no such picture.");
				}
				a.imageUrl = base + "avatar/" + avatar + ".png";
			}
			return accountInfo(a);
		case "ChangePassword":
			String pass = req.get("Password");
			if (pass == null || pass.length() < 5) {
				return error("General", "The password must have at least 5 characters.");
			}
			a.password = pass;
			return accountInfo(a);
		case "ChangeScreenName":
			String name = req.get("ScreenName");
			if (name == null || name.trim().length() == 0 || (byName(name) != null && byName(name) != a)) {
				return error("General", "This nickname is empty or taken.");
			}
			a.name = name.trim();
			return accountInfo(a);
		case "EmailValidation":
			if (a.email == null) {
				return error("General", "Your account has no email address.");
			}
			a.emailKey = UUID.randomUUID().toString();
			log("mail to " + a.email + ": confirm your address at " + base + "validate?a=" + a.id + "&k=" + a.emailKey);
			return new Msg().p("~Type", "EmailSent");
		case "AddFacebook":
		case "CheckFacebookLike":
			String uid = fbUid(req.get("FacebookToken"));
			if (uid == null) {
				return facebookFailed();
			}
			if ("AddFacebook".equals(type)) {
				Account other = byFb(uid);
				if (other != null && other != a) {
					return error("General", "This Facebook account is linked to another player.");
				}
				a.fbUid = uid;
			} else if (uid.equals(a.fbUid)) {
				a.liked = true;
			}
			return processOptions(a);
		case "SetClientData":
			a.clientData = req.get("Data");
			return null;
		case "DownloadGamesStatus":
			for (int i = 0; i < toLong(req.get("DownloadGames.~Count"), 0); i++) {
				log("account " + a.id + ": game " + req.get("DownloadGames" + i + ".GameId") + " installed=" + req.get("DownloadGames" + i + ".Exists"));
			}
			return null;
		case "GetPaymentMethods":
			return payments(a, req);
		case "ServerNotify":
			StringProtocol notify = StringProtocol.parse(String.valueOf(req.get("Message")));
			notify.put("AccountId", a.id);
			notifies.add(notify);
			log("notify recorded, nothing credited (billing answers unpaid): " + notify.toString().replace('\n', ' '));
			return new Msg().p("~Type", "ServerNotify").p("Code", notify.get("Code")).p("Credited", 0);
		case "GetPlayerInfo":
			Account p = accounts.get(req.get("PlayerId"));
			if (p == null) {
				return error("General", "There is no such player.");
			}
			return new Msg().p("~Type", "PlayerInfo").p("Id", p.id).p("Name", p.name).p("ImageUrl", p.imageUrl)
					.p("Balance", p.balance).p("Rank", rank(p)).p("GamesPlayed", p.gamesPlayed).p("GamesWon", p.gamesWon)
					.p("Blackjacks", p.blackjacks).p("WinPrecentage", p.gamesPlayed == 0 ? 0 : 100 * p.gamesWon / p.gamesPlayed)
					.p("Experience", p.experience);
		case "GetPlayerInfoList":
			return playerLists(a, req);
		case "FindASeat":
			return table(a).tableInfo();
		case "GetTable":
			if (!table(a).id.equals(req.get("TableId"))) {
				return error("General", "This table is closed.");
			}
			return table(a).tableInfo();
		case "Deal":
		case "Hit":
		case "Stay":
		case "Double":
		case "Split":
		case "Insurance":
		case "NoInsurance":
			long before = a.balance;
			Msg m = table(a).play(type, req);
			if (a.balance != before) {
				c.balanceUpdate = new Msg().p("~Type", "AccountBalanceUpdate").p("Balance", a.balance).p("DiamondsBalance", a.diamonds);
			}
			if (!table(a).inRound() && a.balance < BlackjackTable.MIN_BET) {
				a.popups.add(new Msg().p("Type", 0).p("Title", "Out of chips").p("Text", "Your balance is too low for the next bet.")
						.p("Url", base + "popup/out_of_chips?a=" + a.id).p("Buttons.~Count", 2)
						.p("Buttons0.Action", "Screen").p("Buttons0.Text", "Buy chips").p("Buttons0.Param1", 3)
						.p("Buttons1.Action", "Screen").p("Buttons1.Text", "Pay by SMS").p("Buttons1.Param1", 9));
			}
			return m;
		}
		return error("General", "This server does not know the request " + type + ".");
	}

	/** Every feature the client offers is on; the URLs point at this server's HTTP side. */
	private Msg gameSettings() {
		return new Msg().p("~Type", "GameSettings").p("BaseDownloadUrl", base).p("TranslationVersion", "1.0")
				.p("GoodsVersion", "1.0").p("LoggerUrl", base + "log").p("MessageTimeOut", 15000)
				.p("SupportLink", base + "support.aspx?session={SESSIONID}&account={EXTERNALID}").p("HelpUrl", base + "help")
				.p("VersionDownloadUri", base + "market").p("ZongActive", "True").p("PostToMarketActive", "True")
				.p("FacebookActive", "True").p("TrustFacebookConnect", "True").p("FacebookSingleSignOn", "True")
				.p("FacebookLoginDays", 14);
	}

	// ---- accounts

	private Msg login(Conn c, StringProtocol req) {
		String method = req.get("LoginMethod");
		Account a;
		if ("1".equals(method) && req.get("FacebookToken") != null) {
			String uid = fbUid(req.get("FacebookToken"));
			if (uid == null) {
				return facebookFailed();
			}
			a = byFb(uid);
			if (a == null) {
				return error("AssociateLogin", "No player is linked to this Facebook account yet. Log in with your email and password to link it.");
			}
		} else if ("1".equals(method)) {
			String[] key = decrypt(req.get("FacebookTrustedKey")).split("\\|", 2);
			a = key.length == 2 ? accounts.get(key[1]) : null;
			if (a == null || !key[0].equals(a.fbUid)) {
				return error("ValidateFacebook", "Please connect to Facebook again.");
			}
		} else {
			boolean secured = "True".equalsIgnoreCase(req.get("IsSecured"));
			String name = secured ? decrypt(req.get("LoginName")) : req.get("LoginName");
			String pass = secured ? decrypt(req.get("Password")) : req.get("Password");
			a = byEmail(name);
			if (a == null || !String.valueOf(a.password).equals(pass)) {
				return error("Login", "The email or the password is wrong.");
			}
			if ("2".equals(method)) {
				String uid = fbUid(req.get("FacebookToken"));
				if (uid == null) {
					return facebookFailed();
				}
				Account other = byFb(uid);
				if (other != null) {
					other.fbUid = null;
				}
				a.fbUid = uid;
			}
		}
		return loginInfo(c, a);
	}

	private Msg register(Conn c, StringProtocol req) {
		if ("1".equals(req.get("RegisterMethod"))) {
			String uid = fbUid(req.get("FacebookToken"));
			if (uid == null) {
				return facebookFailed();
			}
			Account a = byFb(uid);
			if (a == null) {
				a = newAccount("Player " + uid.substring(Math.max(0, uid.length() - 5)));
				a.fbUid = uid;
			}
			return loginInfo(c, a);
		}
		String name = req.get("ScreenName"), pass = req.get("Password"), email = req.get("Email"), gender = req.get("Gender");
		List<Integer> invalid = new ArrayList<Integer>();
		List<String> why = new ArrayList<String>();
		if (name == null || name.trim().length() == 0 || byName(name) != null) {
			invalid.add(1);
			why.add("The screen name is empty or taken.");
		}
		if (pass == null || pass.length() < 5) {
			invalid.add(2);
			why.add("The password must have at least 5 characters.");
		}
		if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || byEmail(email) != null) {
			invalid.add(3);
			why.add("The email address is not valid or already registered.");
		}
		if (!"M".equals(gender) && !"F".equals(gender)) {
			invalid.add(4);
			why.add("Please choose a gender.");
		}
		if (!invalid.isEmpty()) {
			Msg e = error("Registration", String.join("\n", why)).p("InvalidFields.~Count", invalid.size());
			for (int i = 0; i < invalid.size(); i++) {
				e.p("InvalidFields" + i, invalid.get(i));
			}
			return e;
		}
		Account a = newAccount(name.trim());
		a.email = email;
		a.password = pass;
		a.gender = gender;
		return loginInfo(c, a);
	}

	private Account newAccount(String name) {
		Account a = new Account();
		a.id = String.valueOf(nextId++);
		a.name = byName(name) == null ? name : name + " " + a.id;
		a.imageUrl = base + "avatar/1.png";
		accounts.put(a.id, a);
		return a;
	}

	private Msg loginInfo(Conn c, Account a) {
		sessions.remove(c.session);
		c.session = UUID.randomUUID().toString();
		c.account = a;
		sessions.put(c.session, a);
		Msg m = account(new Msg().p("~Type", "LoginInfo").p("SessionId", c.session).p("UtcServerTime", System.currentTimeMillis()), "Account.", a);
		if (a.table != null && a.table.inRound()) {
			m.p("SavedData", "TableId=" + a.table.id + "\nGameType=2\n");
		} else {
			m.p("SavedData", a.clientData);
		}
		return m.p("DownloadGames.~Count", 1).p("DownloadGames0.GameId", "3").p("DownloadGames0.ApplicationId", "com.telletia.poker")
				.p("DownloadGames0.Name", "Poker").p("DownloadGames0.Title", "Poker")
				.p("DownloadGames0.Description", "Texas hold'em poker: install it and get 1,000 chips.")
				.p("DownloadGames0.IconUrl", base + "icon/poker.png").p("DownloadGames0.DownloadLink", base + "games/3")
				.p("DownloadGames0.NotifyAnyway", "True");
	}

	private Msg account(Msg m, String prefix, Account a) {
		int rank = rank(a), done = 0;
		for (Object[] p : PROCESSES) {
			done += processDone(a, (Integer) p[0]) ? 1 : 0;
		}
		return m.p(prefix + "AccountId", a.id).p(prefix + "Name", a.name).p(prefix + "ImageUrl", a.imageUrl)
				.p(prefix + "Balance", a.balance).p(prefix + "DiamondsBalance", a.diamonds).p(prefix + "Rank", rank)
				.p(prefix + "NewMessages", 0).p(prefix + "Experience", a.experience)
				.p(prefix + "LowerExperienceLevel", LEVELS[rank - 1]).p(prefix + "UpperExperienceLevel", Math.max(LEVELS[rank], a.experience))
				.p(prefix + "RegistrationProccess", done + "/" + PROCESSES.length).p(prefix + "Position", ranked().indexOf(a) + 1);
	}

	private Msg accountInfo(Account a) {
		return account(new Msg().p("~Type", "AccountInfo"), "", a);
	}

	private boolean processDone(Account a, int process) {
		return process == 1 ? a.fbUid != null : process == 2 ? a.emailValid : a.liked;
	}

	/** The registration tasks; a task done for the first time pays its bonus (told in a bonus popup). */
	private Msg processOptions(Account a) {
		Msg m = new Msg().p("~Type", "List").p("~Name", "ProcessOptions").p("Elements.~Count", PROCESSES.length);
		for (int i = 0; i < PROCESSES.length; i++) {
			int process = (Integer) PROCESSES[i][0], bonus = (Integer) PROCESSES[i][2];
			boolean done = processDone(a, process);
			if (done && (a.bonusesPaid & (1 << process)) == 0) {
				a.bonusesPaid |= 1 << process;
				a.balance += bonus;
				a.popups.add(new Msg().p("Type", 1).p("Title", "Bonus").p("Text", "You earned " + bonus + " chips: " + PROCESSES[i][1] + ".")
						.p("Buttons.~Count", 0));
			}
			m.p("Elements" + i + ".Process", process).p("Elements" + i + ".Text", PROCESSES[i][1]).p("Elements" + i + ".Status", done ? 1 : 0)
					.p("Elements" + i + ".Bonus", bonus + " chips").p("Elements" + i + ".Param", process == 3 ? base + "like" : null);
		}
		return m;
	}

	private BlackjackTable table(Account a) {
		if (a.table == null) {
			a.table = new BlackjackTable("T" + a.id, "Blackjack table " + a.id, a);
		}
		return a.table;
	}

	private List<Account> ranked() {
		List<Account> l = new ArrayList<Account>(accounts.values());
		l.sort(Comparator.comparingLong((Account x) -> -x.balance));
		return l;
	}

	private static int rank(Account a) {
		int r = 1;
		while (r < 9 && a.experience >= LEVELS[r]) {
			r++;
		}
		return r;
	}

	/** List code 1 is the leader board (by balance), 2 the hall of fame (by blackjacks); both when no code is asked. */
	private Msg playerLists(Account a, StringProtocol req) {
		long code = toLong(req.get("ListCode"), -1), start = Math.max(0, toLong(req.get("StartIndex"), 0)), count = toLong(req.get("Count"), 25);
		Msg m = new Msg().p("~Type", "List").p("~Name", "PlayerInfoList");
		int n = 0;
		for (int listCode = 1; listCode <= 2; listCode++) {
			if (code >= 0 && code != listCode) {
				continue;
			}
			List<Account> l = ranked();
			if (listCode == 2) {
				l.sort(Comparator.comparingInt((Account x) -> -x.blackjacks));
			}
			String e = "Elements" + n++ + ".";
			int shown = (int) Math.max(0, Math.min(count, l.size() - start));
			m.p(e + "Title", listCode == 1 ? "Leader board" : "Hall of fame").p(e + "Category", listCode == 1 ? 3 : 2)
					.p(e + "ListCode", listCode).p(e + "TotalCount", l.size()).p(e + "StartIndex", start)
					.p(e + "Position", l.indexOf(a) + 1).p(e + "Players.~Count", shown);
			for (int j = 0; j < shown; j++) {
				Account p = l.get((int) start + j);
				String q = e + "Players" + j + ".";
				m.p(q + "Name", p.name).p(q + "Id", p.id).p(q + "ImageUrl", p.imageUrl).p(q + "Rank", rank(p)).p(q + "ActionStatus", 0)
						.p(q + "Balance", p.balance).p(q + "Experience", p.experience).p(q + "Position", start + j + 1)
						.p(q + "OnlineStatus", sessions.containsValue(p) ? 2 : 1)
						.p(q + "Description", p.gamesWon + " of " + p.gamesPlayed + " hands won, " + p.blackjacks + " blackjacks");
			}
		}
		return m.p("Elements.~Count", n);
	}

	// ---- payments

	/**
	 * Gold (5): PayPal, carrier billing (Zong) and a web link; diamonds (6): SMS, Zong and the web
	 * link. Method narrows the list to one code (3 = Zong only).
	 */
	private Msg payments(Account a, StringProtocol req) throws Exception {
		int currency = (int) toLong(req.get("Currency"), 5);
		long method = toLong(req.get("Method"), -1);
		String unit = currency == 6 ? "diamonds" : "chips";
		long[][] packs = currency == 6 ? new long[][] { { 10, 99 }, { 60, 499 }, { 150, 999 } }
				: new long[][] { { 1000, 199 }, { 5000, 799 }, { 12000, 1499 } };
		int[] codes = currency == 6 ? new int[] { 4, 3, 2 } : new int[] { 1, 3, 2 };
		Msg m = new Msg().p("~Type", "List").p("~Name", "PaymentMethods");
		int n = 0;
		for (int code : codes) {
			if (method >= 0 && method != code) {
				continue;
			}
			String e = "Elements" + n++ + ".";
			String[] titles = { "", "PayPal", "Credit card", "Mobile", "SMS" };
			String[] icons = { "", "paypal", "credit", "zong", "sms" };
			m.p(e + "Title", titles[code]).p(e + "Code", code).p(e + "Currency", currency).p(e + "IconUrl", base + "icon/" + icons[code] + ".png")
					.p(e + "PaymentOptions.~Count", packs.length);
			if (code == 1) {
				m.p(e + "Recipient", "payments@127.0.0.1").p(e + "MerchantName", "Blackjack").p(e + "Custom", a.id);
			} else if (code == 3) {
				m.p(e + "Custom", a.id).p(e + "BaseUrl", zong());
			}
			for (int j = 0; j < packs.length; j++) {
				String o = e + "PaymentOptions" + j + ".", item = unit + "_" + packs[j][0];
				String price = String.format("%d.%02d", packs[j][1] / 100, packs[j][1] % 100);
				m.p(o + "Code", code).p(o + "Text", packs[j][0] + " " + unit + " for $" + price)
						.p(o + "Bonus", j == 0 ? null : (j * 10) + "% extra");
				if (code == 4) {
					m.p(o + "URI", "sms:+15555550100?body=" + URLEncoder.encode(item.toUpperCase() + " " + a.id, "UTF-8").replace("+", "%20"));
				} else if (code == 3) {
					m.p(o + "URI", URLEncoder.encode(item, "UTF-8")).p(o + "Amount", price).p(o + "Quantity", packs[j][0])
							.p(o + "Description", packs[j][0] + " " + unit);
				} else {
					m.p(o + "URI", base + "buy?method=" + code + "&item=" + item + "&account=" + a.id);
				}
				if (code == 1) {
					m.p(o + "Amount", price).p(o + "Description", packs[j][0] + " " + unit);
				}
			}
		}
		return m.p("Elements.~Count", n);
	}

	// ---- helpers

	private Account byEmail(String email) {
		for (Account a : accounts.values()) {
			if (a.email != null && a.email.equalsIgnoreCase(email)) {
				return a;
			}
		}
		return null;
	}

	private Account byName(String name) {
		for (Account a : accounts.values()) {
			if (a.name.equalsIgnoreCase(name.trim())) {
				return a;
			}
		}
		return null;
	}

	private Account byFb(String uid) {
		for (Account a : accounts.values()) {
			if (uid.equals(a.fbUid)) {
				return a;
			}
		}
		return null;
	}

	/** The Facebook user id of a token issued by the Facebook stand-in ("uid.random"), or null. */
	private static String fbUid(String token) {
		int dot = token == null ? -1 : token.indexOf('.');
		return dot > 0 ? token.substring(0, dot) : null;
	}

	/** The Protector-decrypted text, or "" when it does not decrypt. */
	private static String decrypt(String text) {
		try {
			return Protector.decrypt(String.valueOf(text), KEY);
		} catch (Exception e) {
			return "";
		}
	}

	private static Msg facebookFailed() {
		return error("FacebookLogin", "Facebook did not accept the sign-in. Please connect again.");
	}

	private static Msg error(String code, String message) {
		return new Msg().p("~Type", "ServerError").p("~Code", code).p("Message", message).p("Buttons.~Count", 0);
	}

	static long toLong(String s, long def) {
		try {
			return s == null ? def : Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static void log(String text) {
		System.err.println("[game server] " + text);
	}

	// ---- HTTP

	public int getHttpPort() {
		return http.getAddress().getPort();
	}

	private void web(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath(), query = String.valueOf(x.getRequestURI().getQuery());
		Map<String, String> q = new HashMap<String, String>();
		for (String kv : query.split("&")) {
			int eq = kv.indexOf('=');
			q.put(eq < 0 ? kv : kv.substring(0, eq), eq < 0 ? "" : kv.substring(eq + 1));
		}
		String[] parts = path.substring(1).split("/");
		String name = parts[parts.length - 1].replaceAll("\\.png$", "");
		File png = null;
		if (path.startsWith("/avatar/")) {
			png = png("avatar", (int) toLong(name, 1) - 1);
		} else if (path.startsWith("/icon/")) {
			png = png(name, 0);
		} else if (path.startsWith("/fbpicture/") || path.endsWith("/picture")) {
			png = png("facebook", 0);
		}
		if (png != null) {
			reply(x, 200, "image/png", Files.readAllBytes(png.toPath()));
			return;
		}
		String page;
		synchronized (this) {
			switch (path) {
			case "/log":
				try (InputStream in = x.getRequestBody()) {
					log("client log: " + new String(in.readAllBytes(), StandardCharsets.UTF_8));
				}
				page = "OK";
				break;
			case "/help":
				page = "<h2>Blackjack</h2><p>Get closer to 21 than the dealer without going over. Cards 2-10 count their number, "
						+ "jack, queen and king 10, an ace 1 or 11. A blackjack (ace and a ten-card) pays 3 to 2, a win 1 to 1, "
						+ "a tie returns the bet. The dealer draws to 17. Double doubles the bet for one more card; Split plays a pair "
						+ "as two hands; Insurance (half the bet) pays 2 to 1 when the dealer shows an ace and has blackjack. "
						+ "Bets are from " + BlackjackTable.MIN_BET + " to " + BlackjackTable.MAX_BET + " chips.</p>"
						+ "<p><a href=\"/support.aspx\">Contact support</a> | <a href=\"/close.aspx\">Close</a></p>";
				break;
			case "/support.aspx":
				page = "<h2>Support</h2><p>Session " + q.get("session") + ", player " + q.get("account") + ".</p>";
				break;
			case "/close.aspx":
				page = "<p>Closed.</p>";
				break;
			case "/validate":
				Account a = accounts.get(q.get("a"));
				boolean ok = a != null && a.emailKey != null && a.emailKey.equals(q.get("k"));
				if (ok) {
					a.emailValid = true;
				}
				page = ok ? "<p>Your email address is confirmed.</p>" : "<p>This link is not valid.</p>";
				break;
			case "/popup/out_of_chips":
				Account p = accounts.get(q.get("a"));
				page = p == null ? "Your balance is too low for the next bet."
						: p.name + ", your balance is " + p.balance + " chips and the smallest bet is " + BlackjackTable.MIN_BET
								+ ". Buy chips to keep playing.";
				break;
			case "/like":
				page = "<p>Like the Blackjack page.</p>";
				break;
			case "/buy":
				page = "<p>Checkout for " + q.get("item") + " is not available here: no payment was taken.</p>";
				break;
			case "/market":
				page = "<p>Rate Blackjack.</p>";
				break;
			default:
				page = path.startsWith("/games/") ? "<p>Poker is not available for download here.</p>" : null;
			}
		}
		if (page == null) {
			reply(x, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
		} else {
			reply(x, 200, page.startsWith("<") ? "text/html; charset=utf-8" : "text/plain; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void reply(HttpExchange x, int status, String type, byte[] body) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(status, body.length);
		try (OutputStream out = x.getResponseBody()) {
			out.write(body);
		}
	}

	/**
	 * A PNG from the project's drawables (directory from -Dstandin.res, default src/main/res): the one
	 * named exactly, else the index-th of those whose name contains it, else the index-th of all.
	 */
	private static File png(String name, int index) {
		List<File> all = new ArrayList<File>(), named = new ArrayList<File>();
		File[] dirs = new File(System.getProperty("standin.res", "src/main/res")).listFiles((d, n) -> n.startsWith("drawable"));
		for (File dir : dirs == null ? new File[0] : dirs) {
			File[] files = dir.listFiles((d, n) -> n.endsWith(".png"));
			all.addAll(Arrays.asList(files == null ? new File[0] : files));
		}
		Collections.sort(all, Comparator.comparing(File::getName));
		for (File f : all) {
			if (f.getName().equals(name + ".png")) {
				return f;
			}
			if (f.getName().contains(name)) {
				named.add(f);
			}
		}
		List<File> from = named.isEmpty() ? all : named;
		return from.isEmpty() ? null : from.get(Math.max(0, index) % from.size());
	}
}
