package com.telletia.blackjack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.telletia.blackjack.application.AppManager;
import com.telletia.blackjack.screens.ChangeNickNameActivity;
import com.telletia.blackjack.screens.ChangePasswordActivity;
import com.telletia.blackjack.screens.CompleteRegisterListActivity;
import com.telletia.blackjack.screens.DownloadGamesListActivity;
import com.telletia.blackjack.screens.ImageSelectionActivity;
import com.telletia.blackjack.screens.MainMenuActivity;
import com.telletia.blackjack.screens.PaymentMethodsListActivity;
import com.telletia.blackjack.screens.PlayerInfoListActivity;
import com.telletia.blackjack.screens.RankDrawActivity;
import com.telletia.blackjack.utils.DataStoredManager;
import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.utils.DataStoredGenManager;
import com.telletia.infra.utils.SoundManager;
import com.telletia.standin.Phone;

/** Jobs 7-14: the main menu and the screens it opens, from the launcher against the stand-in server. */
public class MenuScreensTest extends PhoneTest {
	private static DataStoredManager db() {
		return AppManager.getInstance().getDB();
	}

	/** Waits for the popup with this message and answers it with the button. */
	private void answer(String message, String button) {
		waitForText("message", message);
		phone.tap(button);
	}

	private void waitForRows(ListActivity screen, int rows) {
		waitUntil(() -> screen.getListAdapter().getCount() == rows, rows + " rows");
	}

	@Test
	public void mainMenuHeaderShowsTheAccountAndFollowsItsUpdates() throws Exception {
		logIn();
		assertEquals("Ann", text("PlayerName"));
		assertEquals("10,000", text("GoldBalance"));
		waitUntil(() -> db().isAccountImage(null), "the account's image");
		assertNotNull(((ImageView) phone.find("PlayerImage")).getDrawable());

		// the account changes on the server; coming back to the menu shows it
		StringProtocol reply = request("~Type", "ChangeScreenName", "SessionId", AppManager.getInstance().getApi().getSessionId(),
				"ScreenName", "Annie");
		assertEquals("AccountInfo", reply.get("~Type"));
		phone.tap("Leaderboard");
		expect(PlayerInfoListActivity.class);
		phone.back();
		expect(MainMenuActivity.class);
		waitForText("PlayerName", "Annie");
	}

	@Test
	public void pickAnAvatarFromTheServersGalleryOrGoBack() throws Exception {
		MainMenuActivity menu = logIn();
		phone.tap("Settings").tap("Change picture");
		expect(ImageSelectionActivity.class);
		phone.tap("Back");
		assertSame(menu, expect(MainMenuActivity.class));
		assertTrue(db().getAccountImageUrl().endsWith("/avatar/1.png"));

		phone.tap("Change picture");
		ImageSelectionActivity pick = expect(ImageSelectionActivity.class);
		Gallery gallery = (Gallery) phone.find("GalleryImages");
		View set = pick.findViewById(R.id.SetProfileImageBtn);
		waitUntil(() -> {
			if (!set.isShown() && gallery.getCount() > 2) {
				gallery.performItemClick(gallery.getChildAt(2), 2, 2);
			}
			return set.isShown();
		}, "the Set button");
		phone.tap("SetProfileImageBtn");
		assertSame(menu, expect(MainMenuActivity.class));
		assertTrue(db().getAccountImageUrl().endsWith("/avatar/3.png"));
	}

	@Test
	public void changeNicknameAndPasswordRefuseBadInput() throws Exception {
		logIn();
		phone.tap("Settings").tap("Change nickname");
		expect(ChangeNickNameActivity.class);
		phone.tap("BtnChangeNickName");
		assertEquals("Please enter a nickname.", ShadowToast.getTextOfLatestToast());
		assertTrue(phone.top() instanceof ChangeNickNameActivity);
		phone.type("NewNickNameEditText", "Annie").tap("BtnChangeNickName");
		expect(MainMenuActivity.class);
		waitForText("PlayerName", "Annie");

		phone.tap("Change password");
		expect(ChangePasswordActivity.class);
		phone.type("NewCodeEditText", "abc").type("VerifyCodeEditText", "abc").tap("btnChangePinCode");
		assertEquals("The new password is not valid.", ShadowToast.getTextOfLatestToast());
		phone.type("NewCodeEditText", "secret2").type("VerifyCodeEditText", "secret3").tap("btnChangePinCode");
		assertEquals("The passwords do not match.", ShadowToast.getTextOfLatestToast());
		assertTrue(phone.top() instanceof ChangePasswordActivity);
		phone.type("VerifyCodeEditText", "secret2").tap("btnChangePinCode");
		expect(MainMenuActivity.class);
		assertEquals("LoginInfo", request("~Type", "Login", "LoginMethod", "0", "LoginName", "ann@example.com", "Password", "secret2").get("~Type"));
	}

	@Test
	public void soundSettingIsKeptAcrossRestarts() throws Exception {
		logIn();
		phone.tap("Settings").tap("Sound off");
		assertFalse(SoundManager.isSoundEnabled());
		phone.find("Sound on");

		// leave the app and start it again as a new process would (sound on until read)
		phone.back().back();
		answer("Do you want to exit?", "Yes");
		assertNull(phone.top());
		SoundManager.setSoundEnabled(true);
		phone = new Phone(System.out);
		phone.launch();
		expect(MainMenuActivity.class);
		assertFalse(SoundManager.isSoundEnabled());
		phone.tap("Settings");
		phone.find("Sound on");
	}

	@Test
	public void leaderboardShowsCategoryTabsAndPages() throws Exception {
		for (int i = 1; i <= 29; i++) {
			registerOnServer("p" + i + "@example.com", "secret1", "Player" + i);
		}
		MainMenuActivity menu = logIn();
		phone.tap("Leaderboard");
		PlayerInfoListActivity board = expect(PlayerInfoListActivity.class);
		waitForRows(board, 26);
		assertEquals("Leader board (30)", text("Tab1Btn"));
		assertEquals("Hall of fame (30)", text("Tab2Btn"));
		ListView list = board.getListView();
		assertEquals("Player1", ((TextView) list.getChildAt(0).findViewById(R.id.PlayerName)).getText().toString());
		phone.scroll("list", "end").tap("Next page");
		waitForRows(board, 6);
		phone.scroll("list", "0").tap("Previous page");
		waitForRows(board, 26);

		phone.tap("Tab2Btn");
		assertTrue(((ToggleButton) phone.find("Tab2Btn")).isChecked());
		assertFalse(((ToggleButton) phone.find("Tab1Btn")).isChecked());

		// the header's settings button goes back to the same main menu, in its settings
		phone.tap("SettingsBtnTop");
		assertSame(menu, expect(MainMenuActivity.class));
		phone.find("Change nickname");
	}

	/** A server popup with OK, or with a button to the buy chips screen; its text is downloaded when it has a URL. */
	private static String popup(int i, String text, String url, boolean buyChips) {
		String p = "Popups" + i + ".";
		return p + "Type=0\n" + p + "Text=" + text + "\n" + (url == null ? "" : p + "Url=" + url + "\n") + p + "Buttons.~Count="
				+ (buyChips ? "1\n" + p + "Buttons0.Action=Screen\n" + p + "Buttons0.Text=Buy chips\n" + p + "Buttons0.Param1=3\n" : "0\n");
	}

	/** Sends the popups and waits until the screen on top has queued them (the client hands them on its own thread). */
	private void popups(String... popups) throws Exception {
		Activity screen = phone.top();
		int before = ((List<?>) get(screen, "popupQueue")).size();
		serverSends("~Type=Pong\nPopups.~Count=" + popups.length + "\n" + String.join("", popups));
		waitUntil(() -> ((List<?>) get(screen, "popupQueue")).size() == before + popups.length, "the popups queued");
	}

	/** The top screen's server popups show one at a time, each once, across failed text downloads and pauses. */
	private void popupsTakeTurns() throws Exception {
		String help = db().getGameSettingsData().helpLink, fails = help.substring(0, help.lastIndexOf('/') + 1) + "popup/none";
		// the first text arrives, the second's download fails: after its wait it shows its own text
		popups(popup(0, "one", fails.replace("none", "out_of_chips"), false), popup(1, "two", fails, true));
		answer("Your balance is too low for the next bet.", "OK");
		waitForText("message", "two");
		// answered for another screen while the next one downloads: back here, the next one shows, not the answered one
		popups(popup(0, "three", fails, false));
		Activity screen = phone.top();
		phone.tap("Buy chips");
		expect(PaymentMethodsListActivity.class);
		phone.await("Tab1Btn", 5000);
		phone.back().tap("No");
		assertSame(screen, phone.top());
		answer("three", "OK");
		assertNull(phone.dialog());
		// a popup on screen when another screen comes on top (as a call would) shows again on return, then the next
		popups(popup(0, "four", null, false), popup(1, "five", fails, false));
		await("four");
		screen.startActivity(new Intent(screen, RankDrawActivity.class));
		expect(RankDrawActivity.class);
		phone.settle(6000);
		phone.back();
		answer("four", "OK");
		answer("five", "OK");
		assertNull(phone.dialog());
	}

	@Test
	public void serverPopupsTakeTurnsOnListAndPlainScreens() throws Exception {
		logIn();
		popupsTakeTurns();
		phone.tap("Earn free chips").tap("Daily draw");
		expect(RankDrawActivity.class);
		popupsTakeTurns();
	}

	@Test
	public void completeRegistrationTasks() throws Exception {
		// the server "mails" by logging to System.err: read it there
		ByteArrayOutputStream mail = new ByteArrayOutputStream();
		PrintStream err = System.err;
		System.setErr(new PrintStream(mail, true));
		try {
			logIn();
			phone.tap("Earn free chips").tap("Complete registration 0/3");
			CompleteRegisterListActivity tasks = expect(CompleteRegisterListActivity.class);
			waitForRows(tasks, 3);

			// verify email: cancel once, then send; the mailed link confirms the address
			String verify = "We will send you an email with a link to verify your address.";
			phone.tap("Verify");
			answer(verify, "Cancel");
			assertFalse(mail.toString().contains("confirm your address"));
			phone.tap("Verify");
			answer(verify, "Verify");
			waitUntil(() -> mail.toString().contains("confirm your address"), "the mail");
			Matcher link = Pattern.compile("confirm your address at (\\S+)").matcher(mail.toString());
			assertTrue(link.find());
			try (InputStream in = new URL(link.group(1)).openStream()) {
				in.readAllBytes();
			}

			// add Facebook (the bonus popups follow), then like
			phone.tap("OptionBtn");
			answer("You earned 1000 chips: Connect your Facebook account.", "OK");
			answer("You earned 500 chips: Verify your email address.", "OK");
			assertEquals(3, tasks.getListAdapter().getCount());
			phone.tap("OptionBtn");
			answer("You earned 500 chips: Like us on Facebook.", "OK");
			assertEquals(3, tasks.getListAdapter().getCount());
			assertEquals(3, tasks.getListView().getChildCount());
			for (int i = 0; i < 3; i++) {
				assertTrue(tasks.getListView().getChildAt(i).findViewById(R.id.CheckImage).isShown());
			}
			phone.back();
			expect(MainMenuActivity.class);
			waitForText("GoldBalance", "12,000");
		} finally {
			System.setErr(err);
		}
	}

	@Test
	public void offersAndDailyDrawOpenTheirLinks() throws Exception {
		logIn();
		phone.tap("Earn free chips").tap("More games");
		expect(DownloadGamesListActivity.class);
		assertEquals("Texas hold'em poker: install it and get 1,000 chips.", text("GameDescriptions"));
		phone.tap("DownloadBtn");
		assertEquals(1, phone.opened.size());
		assertTrue(phone.opened.get(0).getDataString().endsWith("/games/3"));
		phone.back();
		expect(MainMenuActivity.class);

		phone.tap("Daily draw");
		expect(RankDrawActivity.class);
		phone.tap("Rate us");
		expect(MainMenuActivity.class);
		assertEquals(2, phone.opened.size());
		assertTrue(phone.opened.get(1).getDataString().endsWith("/market"));
	}

	@Test
	public void helpFriendsSignOutAndExit() throws Exception {
		MainMenuActivity menu = logIn();
		String helpLink = db().getGameSettingsData().helpLink;
		String base = helpLink.substring(0, helpLink.lastIndexOf('/') + 1);
		phone.tap("Help");
		WebView help = (WebView) phone.find("Help_WebView");
		assertEquals(helpLink, shadowOf(help).getLastLoadedUrl());
		// back closes the help page, not the app
		phone.back();
		assertFalse(help.isShown());
		assertNull(phone.dialog());
		// a mail link loads nothing in it; its support link opens outside the app with the session and the account
		phone.tap("Help");
		assertTrue(shadowOf(help).getWebViewClient().shouldOverrideUrlLoading(help, "mailto:help@example.com"));
		assertTrue(shadowOf(help).getWebViewClient().shouldOverrideUrlLoading(help, base + "support.aspx"));
		phone.settle(200);
		assertEquals(1, phone.opened.size());
		String session = AppManager.getInstance().getApi().getSessionId();
		assertTrue(phone.opened.get(0).getDataString().contains("session=" + session + "&account=" + db().getAccountId()));
		assertFalse(help.isShown());

		phone.tap("Play with friends");
		answer("Coming soon", "OK");
		assertNull(phone.dialog());

		// exit asks first; No keeps the app
		phone.back();
		answer("Do you want to exit?", "No");
		assertSame(menu, phone.top());

		signOut();
		assertEquals(DataStoredGenManager.LoginDetailesStatus.NONE, db().getLoginDetailes().getDetailesStatus());
	}
}
