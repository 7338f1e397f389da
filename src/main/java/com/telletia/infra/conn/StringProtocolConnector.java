package com.telletia.infra.conn;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.LinkedList;

import com.telletia.infra.protocol.ProtocolException;
import com.telletia.infra.utils.MyLog;

/**
 * TCP connection to the game server. A frame is the StringProtocol text (one key=value line per
 * entry) followed by one empty line, in UTF-8, both ways. Each frame read is handed to the
 * listener as a type-0 bundle.
 * Queued bundles are written by a sender thread in mode 1 and held in mode 2; send() writes at
 * once in either mode. While sessionId is set it is added as "SessionId" to every message written,
 * and queued bundles that must have a session wait until one exists.
 */
public class StringProtocolConnector {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final int MODE_SEND_QUEUE = 1;
	/** how often the sender looks again at bundles held for a session */
	private static final long SESSION_POLL_TIME = 200;

	public volatile String sessionId;

	private final IStringProtocolListener listener;
	private String serverAddress;
	private String defaultAddress;
	private int serverPort;

	private volatile Connection connection;
	private final LinkedList<StringProtocolBundle> queue = new LinkedList<StringProtocolBundle>();
	private int mode = MODE_SEND_QUEUE;
	private boolean disposed;
	private Thread sender;

	public StringProtocolConnector(IStringProtocolListener listener) {
		this.listener = listener;
	}

	public void init(String serverAddress, int serverPort, String defaultAddress) {
		this.serverAddress = serverAddress;
		this.serverPort = serverPort;
		this.defaultAddress = defaultAddress;
	}

	/**
	 * Connects to the server address, or to the default address when that fails.
	 */
	public void openConnection(int timeoutMs) throws Exception {
		closeConnection();
		Socket s;
		try {
			s = connect(serverAddress, timeoutMs);
		} catch (Exception e) {
			if (defaultAddress == null || defaultAddress.equals(serverAddress))
				throw e;
			MyLog.printLog(this, "openConnection() " + serverAddress + " failed, trying " + defaultAddress);
			s = connect(defaultAddress, timeoutMs);
		}
		Connection c = new Connection(s);
		synchronized (queue) {
			if (disposed) {
				c.close();
				throw new IOException("connector disposed");
			}
			connection = c;
			if (sender == null) {
				sender = new Sender();
				sender.start();
			}
			queue.notifyAll();
		}
		c.start();
		MyLog.printLog(this, "connected to " + s.getInetAddress() + ":" + serverPort);
	}

	private Socket connect(String host, int timeoutMs) throws IOException {
		Socket s = new Socket();
		try {
			s.connect(new InetSocketAddress(host, serverPort), timeoutMs);
			s.setTcpNoDelay(true);
		} catch (IOException e) {
			s.close();
			throw e;
		}
		return s;
	}

	/**
	 * Closes the socket on purpose: its loss is not reported.
	 */
	public void closeConnection() {
		Connection c;
		synchronized (queue) {
			c = connection;
			connection = null;
		}
		if (c != null)
			c.close();
	}

	public boolean isConnection() {
		Connection c = connection;
		return c != null && !c.closed;
	}

	/**
	 * Writes the bundle now, whatever the mode.
	 * @return 0 when written, 1 when there is no connection, 2 when the write failed
	 */
	public int send(StringProtocolBundle b) {
		Connection c = connection;
		if (c == null || c.closed)
			return 1;
		IOException e = c.write(b);
		if (e != null) {
			lost(c, e);
			return 2;
		}
		return 0;
	}

	public void sendQueue(StringProtocolBundle b) {
		synchronized (queue) {
			queue.add(b);
			queue.notifyAll();
		}
	}

	public void dequeueAllMessages() {
		synchronized (queue) {
			queue.clear();
		}
	}

	/**
	 * @param mode 1 sends the queue, 2 holds it
	 */
	public void setConnectorMode(int mode) {
		synchronized (queue) {
			this.mode = mode;
			queue.notifyAll();
		}
	}

	public void onDispose() {
		synchronized (queue) {
			disposed = true;
			queue.clear();
			queue.notifyAll();
		}
		closeConnection();
	}

	/**
	 * The first to see a connection fail reports it, unless it was closed on purpose.
	 */
	private void lost(Connection c, Exception e) {
		synchronized (queue) {
			if (connection != c)
				return;
			connection = null;
		}
		c.close();
		int code = (e instanceof IOException) ? ((sessionId != null) ? 1 : 2) : 3;
		MyLog.printException(this, e, "connection lost, code " + code);
		listener.connectionProblem(e, code);
	}

	/**
	 * The first queued bundle that may go now, or null. Called holding the queue lock.
	 */
	private StringProtocolBundle nextToSend() {
		if (mode != MODE_SEND_QUEUE || connection == null)
			return null;
		for (StringProtocolBundle b : queue) {
			if (!b.isMustSession() || sessionId != null)
				return b;
		}
		return null;
	}

	private byte[] frame(StringProtocolBundle b) {
		String text = b.getMessage();
		String sid = sessionId;
		if (sid != null) {
			try {
				StringProtocol st = StringProtocol.parse(text);
				st.put("SessionId", sid);
				text = st.toString();
			} catch (ProtocolException e) {
				MyLog.printException(this, e);
			}
		}
		if (!text.endsWith("\n"))
			text = text + "\n";
		return (text + "\n").getBytes(UTF8);
	}

	private class Sender extends Thread {
		Sender() {
			super("StringProtocolSender");
		}

		public void run() {
			while (true) {
				Connection c;
				StringProtocolBundle b = null;
				synchronized (queue) {
					while (!disposed && (b = nextToSend()) == null) {
						try {
							queue.wait(queue.isEmpty() ? 0 : SESSION_POLL_TIME);
						} catch (InterruptedException e) {
							MyLog.printException(this, e);
						}
					}
					if (disposed)
						return;
					queue.remove(b);
					c = connection;
				}
				IOException e = c.write(b);
				if (e != null) {
					// kept for the next connection
					synchronized (queue) {
						queue.addFirst(b);
					}
					lost(c, e);
				}
			}
		}
	}

	/**
	 * One socket and the thread that reads its frames.
	 */
	private class Connection extends Thread {
		private final Socket socket;
		private final OutputStream out;
		volatile boolean closed;

		Connection(Socket socket) throws IOException {
			super("StringProtocolReader");
			this.socket = socket;
			out = socket.getOutputStream();
		}

		/**
		 * @return null when written, else the failure
		 */
		synchronized IOException write(StringProtocolBundle b) {
			try {
				out.write(frame(b));
				out.flush();
				b.sendRetries++;
				return null;
			} catch (IOException e) {
				return e;
			}
		}

		void close() {
			closed = true;
			try {
				socket.close();
			} catch (IOException e) {
				MyLog.printException(this, e);
			}
		}

		public void run() {
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), UTF8));
				StringBuilder text = new StringBuilder();
				String line;
				while ((line = in.readLine()) != null) {
					if (line.length() > 0) {
						text.append(line).append('\n');
					} else if (text.length() > 0) {
						StringProtocolBundle b = new StringProtocolBundle(0);
						b.setMessage(text.toString());
						text.setLength(0);
						if (!closed)
							listener.stringProtocolResponse(new StringProtocolBundle[] { b });
					}
				}
				throw new EOFException("closed by the server");
			} catch (Exception e) {
				lost(this, e);
			}
		}
	}
}
