// Stand-in for the phone that runs this app. Under Robolectric it launches the manifest's launcher
// activity, follows the screens as the app opens and closes them (results and CLEAR_TOP/singleTop
// included), gives each SurfaceView its surface, prints the screen, saves it as PNG and takes typed
// commands; after the app closes it keeps its storage and can launch the app again. It holds no job
// logic of its own. Start: see README (Phone host port, or no argument to start the stand-in game
// server here, whose HTTP side is then also the phone's HTTP proxy for hosts outside this machine).
package com.telletia.standin;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import com.telletia.blackjack.protocol.ApplicationAPI;

public class Phone {
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	private final List<Integer> requestCodes = new ArrayList<Integer>();
	private final List<Intent> startIntents = new ArrayList<Intent>();
	/** intents that no activity of this app answers (links, market), as the phone would open them elsewhere */
	public final List<Intent> opened = new ArrayList<Intent>();
	private final PrintStream out;
	private String lastToast;

	public Phone(PrintStream out) {
		this.out = out;
	}

	/** Points the app at the game server; call before launch (the app keeps values set before its init). */
	public static void useServer(String host, int port) {
		ApplicationAPI.SERVER_ADDRESS = host;
		ApplicationAPI.SERVER_PORT = port;
	}

	public Phone launch() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		start(main, -1);
		settle(300);
		return this;
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Runs the main looper for about ms milliseconds of real time, following the screens. */
	public Phone settle(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			step();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				break;
			}
			ShadowSystemClock.advanceBy(Duration.ofMillis(10));
		} while (System.currentTimeMillis() < end);
		step();
		return this;
	}

	/** Waits up to ms for the top screen to be of the given class. */
	public <T extends Activity> T waitFor(Class<T> cls, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!cls.isInstance(top()) && System.currentTimeMillis() < end) {
			settle(50);
		}
		return cls.isInstance(top()) ? cls.cast(top()) : null;
	}

	private void step() {
		boolean again = true;
		while (again) {
			// what is due runs at most 100 times a frame, then the clock moves on, so a self-reposting scroll ends
			ShadowLooper looper = shadowOf(Looper.getMainLooper());
			for (int i = 1; !looper.isIdle(); i++) {
				looper.runOneTask();
				if (i % 100 == 0) {
					ShadowSystemClock.advanceBy(Duration.ofMillis(16));
				}
			}
			again = false;
			ShadowActivity.IntentForResult next = nextStarted();
			if (next != null) {
				start(next.intent, next.requestCode);
				again = true;
			}
			for (int i = stack.size() - 1; i >= 0; i--) {
				Activity a = stack.get(i).get();
				if (a.isFinishing() || a.isDestroyed()) {
					close(i);
					again = true;
					break;
				}
			}
		}
		String toast = ShadowToast.getTextOfLatestToast();
		if (toast != null && !toast.equals(lastToast)) {
			lastToast = toast;
			out.println("toast: " + toast);
		}
	}

	private ShadowActivity.IntentForResult nextStarted() {
		Activity a = top();
		if (a != null) {
			ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
			if (next != null) {
				// Robolectric lists each start twice: drop its twin, or it is started again once no screen is left
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
			return next;
		}
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return i == null ? null : new ShadowActivity.IntentForResult(i, -1);
	}

	private void start(Intent intent, int requestCode) {
		ComponentName cn = intent.getComponent();
		ActivityInfo info = null;
		if (cn == null) {
			ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
			info = ri == null ? null : ri.activityInfo;
		} else {
			try {
				info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(cn, 0);
			} catch (Exception e) {
				info = null;
			}
		}
		if (info == null) {
			opened.add(intent);
			out.println("opened outside the app: " + intent + (intent.getData() != null ? " " + intent.getData() : ""));
			return;
		}
		Class<? extends Activity> cls;
		try {
			cls = Class.forName(info.name).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		int existing = -1;
		for (int i = 0; i < stack.size(); i++) {
			if (stack.get(i).get().getClass() == cls && !stack.get(i).get().isFinishing()) {
				existing = i;
			}
		}
		boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
		boolean singleTop = info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP
				|| (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
		if (existing >= 0 && clearTop) {
			for (int i = stack.size() - 1; i > existing; i--) {
				stack.get(i).get().finish();
				close(i);
			}
		}
		ActivityController<? extends Activity> old = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (old != null && old.get().getClass() == cls && (singleTop || clearTop) && existing == stack.size() - 1) {
			old.pause().newIntent(intent).resume();
			out.println("== " + describe() + " (new intent)");
			return;
		}
		if (old != null) {
			surfaces(old.get(), false);
			old.pause();
		}
		// a copy: buildActivity sets the component, and the result must go back under the intent as started
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, new Intent(intent)).setup();
		stack.add(c);
		requestCodes.add(requestCode);
		startIntents.add(intent);
		if (old != null && !old.get().isFinishing()) {
			old.stop();
		}
		surfaces(c.get(), true);
		out.println("== " + describe() + " opened");
	}

	private void close(int index) {
		ActivityController<? extends Activity> c = stack.remove(index);
		int requestCode = requestCodes.remove(index);
		Intent intent = startIntents.remove(index);
		boolean wasTop = index == stack.size();
		Activity a = c.get();
		boolean live = !a.isDestroyed();
		if (live) {
			surfaces(a, false);
			if (wasTop) {
				c.pause();
			}
		}
		if (wasTop && !stack.isEmpty()) {
			ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
			if (requestCode >= 0) {
				ShadowActivity sa = shadowOf(a);
				shadowOf(below.get()).receiveResult(intent, sa.getResultCode(), sa.getResultIntent());
			}
			below.restart().resume();
			surfaces(below.get(), true);
		}
		if (live) {
			// as on a phone, the screen below is resumed before the closed one stops
			c.stop().destroy();
		}
		if (stack.isEmpty()) {
			out.println("== the app closed (launch starts it again)");
		}
	}

	/** What the phone's compositor does: gives each SurfaceView of the screen its surface, or takes it back. */
	private void surfaces(Activity a, boolean create) {
		View root = a.getWindow().getDecorView();
		for (View v : views(root)) {
			if (v instanceof SurfaceView) {
				ShadowSurfaceView.FakeSurfaceHolder h = ((ShadowSurfaceView) org.robolectric.shadow.api.Shadow.extract(v)).getFakeSurfaceHolder();
				for (SurfaceHolder.Callback cb : new ArrayList<SurfaceHolder.Callback>(h.getCallbacks())) {
					if (create) {
						cb.surfaceCreated(h);
						cb.surfaceChanged(h, 0, Math.max(v.getWidth(), 480), Math.max(v.getHeight(), 320));
					} else {
						cb.surfaceDestroyed(h);
					}
				}
			}
		}
	}

	private static List<View> views(View root) {
		List<View> all = new ArrayList<View>();
		all.add(root);
		for (int i = 0; i < all.size(); i++) {
			if (all.get(i) instanceof ViewGroup) {
				ViewGroup g = (ViewGroup) all.get(i);
				for (int j = 0; j < g.getChildCount(); j++) {
					all.add(g.getChildAt(j));
				}
			}
		}
		return all;
	}

	public Dialog dialog() {
		Dialog top = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing()) {
				top = d;
			}
		}
		return top;
	}

	private View screenRoot() {
		Dialog d = dialog();
		return d != null ? d.getWindow().getDecorView() : top().getWindow().getDecorView();
	}

	private static String idName(View v) {
		if (v.getId() == View.NO_ID) {
			return null;
		}
		try {
			return v.getResources().getResourceEntryName(v.getId());
		} catch (Exception e) {
			return null;
		}
	}

	/** A visible view of the top dialog, or else of the top screen, by id name, by text or by class name (a field with neither). */
	public View find(String name) {
		for (View v : views(screenRoot())) {
			if (v.isShown() && (name.equals(idName(v)) || name.equals(v.getClass().getSimpleName())
					|| (v instanceof TextView && name.equalsIgnoreCase(((TextView) v).getText().toString().trim())))) {
				return v;
			}
		}
		throw new IllegalArgumentException("no visible view '" + name + "' on " + describe());
	}

	/** find, waiting up to ms for the view to show, as a person waits before touching it. */
	public View await(String name, long ms) {
		for (long end = System.currentTimeMillis() + ms; ; settle(50)) {
			try {
				return find(name);
			} catch (IllegalArgumentException e) {
				if (System.currentTimeMillis() > end) {
					print();
					throw e;
				}
			}
		}
	}

	public Phone tap(String name) {
		View v = await(name, 5000);
		View row = v;
		while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
			row = (View) row.getParent();
		}
		if (row.getParent() instanceof AdapterView && !v.isClickable()) {
			AdapterView<?> list = (AdapterView<?>) row.getParent();
			int pos = list.getPositionForView(row);
			list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
		} else {
			while (!v.isClickable() && v.getParent() instanceof View) {
				v = (View) v.getParent();
			}
			v.performClick();
		}
		return settle(200);
	}

	public Phone type(String name, String text) {
		((EditText) await(name, 5000)).setText(text);
		return settle(50);
	}

	/** Scrolls a list (by id name) so that the row at the position, or its last row, shows. */
	public Phone scroll(String name, String position) {
		AdapterView<?> list = (AdapterView<?>) await(name, 5000);
		list.setSelection(position.equals("end") ? list.getCount() - 1 : Integer.parseInt(position));
		return settle(200);
	}

	/** Puts a Google account with this e-mail name on the phone (Android's AccountManager). */
	public Phone account(String name) {
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(name, "com.google"));
		return this;
	}

	public Phone touch(int x, int y) {
		View root = top().getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
		MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
		root.dispatchTouchEvent(down);
		root.dispatchTouchEvent(up);
		return settle(200);
	}

	public Phone menu(String itemIdName) {
		Activity a = top();
		int id = a.getResources().getIdentifier(itemIdName, "id", a.getPackageName());
		shadowOf(a).clickMenuItem(id);
		return settle(200);
	}

	public Phone back() {
		Dialog d = dialog();
		if (d != null) {
			d.onBackPressed();
		} else {
			Activity a = top();
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		}
		return settle(200);
	}

	public void shot(String file) throws Exception {
		View root = top().getWindow().getDecorView();
		int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		// the surfaces lie under the window, whose background the compositor leaves out over them
		for (View v : views(root)) {
			if (v instanceof SurfaceView && v.isShown()) {
				drawSurface((SurfaceView) v, canvas);
			}
		}
		android.graphics.drawable.Drawable bg = root.getBackground();
		root.setBackground(null);
		root.draw(canvas);
		root.setBackground(bg);
		Dialog d = dialog();
		if (d != null) {
			View dv = d.getWindow().getDecorView();
			int save = canvas.save();
			canvas.translate((w - dv.getWidth()) / 2f, (h - dv.getHeight()) / 2f);
			dv.draw(canvas);
			canvas.restoreToCount(save);
		}
		FileOutputStream f = new FileOutputStream(file);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, f);
		f.close();
		out.println("saved " + file + " (" + w + "x" + h + ")");
	}

	/** Draws what the view's own thread last drew on its surface: the surface's onDraw of the owning thread. */
	private static void drawSurface(SurfaceView v, Canvas canvas) throws Exception {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		for (Method m : v.getClass().getMethods()) {
			if (m.getParameterTypes().length == 0 && m.getName().equals("getThread")) {
				Object thread = m.invoke(v);
				Method draw = thread.getClass().getDeclaredMethod("onDraw", Canvas.class);
				draw.setAccessible(true);
				int save = canvas.save();
				canvas.translate(at[0], at[1]);
				canvas.clipRect(0, 0, v.getWidth(), v.getHeight());
				synchronized (v.getHolder()) {
					draw.invoke(thread, canvas);
				}
				canvas.restoreToCount(save);
			}
		}
	}

	public String describe() {
		Activity a = top();
		return a == null ? "(no screen)" : a.getClass().getSimpleName();
	}

	public void print() {
		if (top() == null) {
			return;
		}
		StringBuilder sb = new StringBuilder("== " + describe() + "\n");
		Dialog d = dialog();
		appendViews(sb, top().getWindow().getDecorView(), "  ");
		if (d != null) {
			sb.append("  -- popup:\n");
			appendViews(sb, d.getWindow().getDecorView(), "    ");
		}
		out.print(sb);
	}

	private static void appendViews(StringBuilder sb, View root, String indent) {
		for (View v : views(root)) {
			if (!v.isShown()) {
				continue;
			}
			String id = idName(v);
			String text = v instanceof TextView ? ((TextView) v).getText().toString().replace('\n', ' ') : null;
			boolean own = id != null && v.getResources().getResourcePackageName(v.getId()).equals(v.getContext().getPackageName());
			if (!own && (text == null || text.length() == 0) && !(v instanceof EditText)) {
				continue;
			}
			sb.append(indent).append(v.getClass().getSimpleName());
			if (id != null) {
				sb.append(" #").append(id);
			}
			if (text != null) {
				sb.append(" \"").append(text).append('"');
			}
			sb.append('\n');
		}
	}

	/** Reads commands until quit or the end of input. */
	public void repl(BufferedReader in) throws Exception {
		out.println("commands: tap NAME | type NAME TEXT | touch X Y | scroll LIST POSITION|end | menu ITEM_ID | back | wait [MS] | show"
				+ " | shot FILE | account EMAIL | launch | quit");
		String line;
		while ((line = in.readLine()) != null) {
			String[] w = line.trim().split("\\s+", 3);
			try {
				switch (w[0]) {
				case "tap": tap(line.trim().substring(4).trim()); break;
				case "type": type(w[1], w.length > 2 ? w[2] : ""); break;
				case "touch": touch(Integer.parseInt(w[1]), Integer.parseInt(w[2])); break;
				case "scroll": scroll(w[1], w.length > 2 ? w[2] : "end"); break;
				case "account": account(w[1]); break;
				case "launch": if (top() == null) launch(); break;
				case "menu": menu(w[1]); break;
				case "back": back(); break;
				case "wait": settle(w.length > 1 ? Long.parseLong(w[1]) : 1000); break;
				case "show": break;
				case "shot": shot(w[1]); break;
				case "quit": return;
				case "": break;
				default: out.println("unknown command: " + w[0]);
				}
			} catch (Exception e) {
				out.println("error: " + e);
			}
			settle(100);
			print();
		}
	}

	/** The phone's session: one run of the app under Robolectric, driven from standard input. */
	@RunWith(RobolectricTestRunner.class)
	@Config(sdk = 35, shadows = ShadowXml.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class Session {
		@Test
		public void run() throws Exception {
			useServer(System.getProperty("phone.host"), Integer.getInteger("phone.port"));
			Phone phone = new Phone(System.out).launch();
			phone.settle(3000);
			phone.print();
			phone.repl(new BufferedReader(new InputStreamReader(System.in)));
		}
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		// a drop-down's choice reaches its listener with the chosen row's view, as on a phone
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		GameServerStandIn server = null;
		if (args.length >= 2) {
			System.setProperty("phone.host", args[0]);
			System.setProperty("phone.port", args[1]);
		} else {
			server = GameServerStandIn.start(0);
			// the phone's network proxy for hosts outside this machine (127.0.0.1 and localhost stay direct)
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.getHttpPort()));
			System.setProperty("phone.host", "127.0.0.1");
			System.setProperty("phone.port", String.valueOf(server.getPort()));
		}
		Result r = JUnitCore.runClasses(Session.class);
		if (!r.wasSuccessful()) {
			r.getFailures().forEach(f -> System.out.println(f.getTrace()));
		}
		if (server != null) {
			server.stop();
		}
		System.exit(r.wasSuccessful() ? 0 : 1);
	}
}
