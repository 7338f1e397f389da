// Stand-in for the carrier billing (Zong) payment flow server, reached over HTTP on 127.0.0.1.
// Plain billing stand-in, answers unpaid: it walks the flow the engine's payment activity runs
// (phone number, then price point choice) in the XML that XmlResponseParser reads, and ends every
// purchase with the "failure" view, nothing charged. Started by the game-server stand-in:
// start(port) returns the base URL to hand out as a Zong method's BaseUrl.
package com.telletia.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class ZongServerStandIn {

	static final String PATH = "/zongpay/";

	/** A payment flow in progress: its item references and the buyer's number. */
	private static class Flow {
		final List<String> itemRefs = new ArrayList<String>();
		String msisdn;
	}

	private final Map<String, Flow> flows = new ConcurrentHashMap<String, Flow>();
	private final AtomicInteger nextId = new AtomicInteger(1);

	/**
	 * Starts the server on 127.0.0.1 (port 0: a free port).
	 *
	 * @return the base URL, e.g. http://127.0.0.1:8090/zongpay
	 */
	public static String start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		ZongServerStandIn standIn = new ZongServerStandIn();
		server.createContext(PATH, standIn::handle);
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + PATH.substring(0, PATH.length() - 1);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			if (!"POST".equals(ex.getRequestMethod())) {
				ex.sendResponseHeaders(405, -1);
				return;
			}
			Map<String, String> params = parseForm(readAll(ex.getRequestBody()));
			if (ex.getRequestURI().getRawQuery() != null) {
				params.putAll(parseForm(ex.getRequestURI().getRawQuery()));
			}
			String step = ex.getRequestURI().getPath().substring(PATH.length());
			String xml;
			if ("processing".equals(step)) {
				xml = startFlow(params);
			} else if ("flow".equals(step)) {
				xml = continueFlow(params);
			} else {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			byte[] body = xml.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
			ex.sendResponseHeaders(200, body.length);
			OutputStream os = ex.getResponseBody();
			os.write(body);
		} finally {
			ex.close();
		}
	}

	private String startFlow(Map<String, String> p) {
		for (String key : new String[] { "transactionRef", "country", "currency" }) {
			if (isEmpty(p.get(key))) {
				return failure("Invalid payment request: no " + key);
			}
		}
		Flow flow = new Flow();
		int count = parseInt(p.get("pricePoints"));
		for (int i = 0; i < count; i++) {
			if (isEmpty(p.get("itemRef" + i)) || parseFloat(p.get("amount" + i)) <= 0) {
				return failure("Invalid payment request: price point " + i);
			}
			flow.itemRefs.add(p.get("itemRef" + i));
		}
		if (flow.itemRefs.isEmpty()) {
			return failure("Invalid payment request: no price points");
		}
		String id = "e" + nextId.getAndIncrement();
		flows.put(id, flow);
		if (isMsisdn(p.get("msisdn"))) {
			flow.msisdn = p.get("msisdn");
			return confirm(id, flow);
		}
		return askMsisdn(id, "Enter your mobile number");
	}

	private String continueFlow(Map<String, String> p) {
		String id = p.get("execution");
		Flow flow = (id != null) ? flows.get(id) : null;
		if (flow == null) {
			return failure("Unknown or finished payment session");
		}
		String event = p.get("_eventId");
		if ("submit".equals(event)) {
			if (!isMsisdn(p.get("msisdn"))) {
				return askMsisdn(id, "Not a valid mobile number, enter it again");
			}
			flow.msisdn = p.get("msisdn");
			return confirm(id, flow);
		}
		flows.remove(id);
		if ("confirm".equals(event)) {
			if (!flow.itemRefs.contains(p.get("itemRef"))) {
				return failure("Unknown item, nothing was charged");
			}
			return failure("Carrier billing is not available for " + flow.msisdn + ", nothing was charged");
		}
		return failure("Unexpected payment step");
	}

	private String askMsisdn(String id, String message) {
		return respond("msisdn", action("step", "flow?execution=" + id, "submit", message, "msisdn"));
	}

	private String confirm(String id, Flow flow) {
		return respond("confirm", action("step", "flow?execution=" + id, "confirm",
				"Choose a package, it is charged to the phone bill of " + flow.msisdn, "msisdn", "itemRef"));
	}

	private String failure(String message) {
		return respond("failure", action("end", null, null, message));
	}

	private static String action(String type, String url, String eventId, String message, String... androidParams) {
		StringBuilder sb = new StringBuilder("<action type=\"").append(esc(type)).append('"');
		if (url != null) {
			sb.append(" url=\"").append(esc(url)).append('"');
		}
		if (eventId != null) {
			sb.append(" eventId=\"").append(esc(eventId)).append('"');
		}
		sb.append("><message>").append(esc(message)).append("</message><params>");
		for (String name : androidParams) {
			sb.append("<param name=\"").append(esc(name)).append("\" isAndroidParameter=\"true\"/>");
		}
		return sb.append("</params></action>").toString();
	}

	private static String respond(String view, String action) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ZgRespond><actions>" + action
				+ "</actions><view>" + view + "</view></ZgRespond>";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	private static boolean isMsisdn(String s) {
		return s != null && s.matches("\\+?[0-9]{6,15}");
	}

	private static int parseInt(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static float parseFloat(String s) {
		try {
			return Float.parseFloat(s);
		} catch (NumberFormatException | NullPointerException e) {
			return 0;
		}
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toString("UTF-8");
	}

	private static Map<String, String> parseForm(String form) {
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : form.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			String value = (eq < 0) ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			map.put(key, value);
		}
		return map;
	}
}
