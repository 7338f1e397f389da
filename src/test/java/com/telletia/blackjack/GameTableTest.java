package com.telletia.blackjack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.telletia.blackjack.application.AppManager;
import com.telletia.blackjack.components.CongratsPopupDialog;
import com.telletia.blackjack.components.GamePopupDialog;
import com.telletia.blackjack.components.GameView;
import com.telletia.blackjack.protocol.EnumWrapper;
import com.telletia.blackjack.protocol.dataobjects.EndGameData;
import com.telletia.blackjack.protocol.dataobjects.PlayerInfoData;
import com.telletia.blackjack.screens.GameActivity;
import com.telletia.blackjack.screens.MainMenuActivity;
import com.telletia.blackjack.screens.PaymentMethodsListActivity;
import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.ui.components.UIComponent;
import com.telletia.infra.ui.geom.Rectangle;
import com.telletia.infra.utils.SoundManager;

/**
 * The game table's jobs, from the main menu's PLAY NOW against the stand-in server, through the
 * real GameActivity and its GameView thread. Panel buttons are hit by touches at their place on the
 * screen. Hands that need particular cards (a pair, a dealer ace) are dealt from a deck stacked on
 * the stand-in server before DEAL; everything else is what the server deals and settles.
 */
public class GameTableTest extends PhoneTest {
	// panel commands (RPCBetCommandsPanel)
	private static final int SPLIT = 0, HIT = 1, STAY = 2, DOUBLE = 3, DEAL = 4, CLEAR = 5, YES = 6, NO = 7;
	// card ids: suit * 13 + rank, rank 0 = ace, 1..8 = two..nine, 9..12 = ten..king
	private static final int ACE = 0, TWO = 1, THREE = 2, SIX = 5, SEVEN = 6, EIGHT = 7, NINE = 8, TEN = 9, JACK = 10, KING = 12;
	private static final int HEARTS = 13;

	private GameActivity table;
	private GameView.GameThread thread;
	private Object lastEnd;

	@Test
	public void betsWithChipsWithinTheLimitsClearsAndDeals() throws Exception {
		openTable();
		for (String chip : new String[] { "first_bet_button", "second_bet_button", "third_bet_button", "fourth_bet_button", "fifth_bet_button" }) {
			phone.tap(chip);
		}
		assertEquals("626", tableText("bet_amount"));
		phone.tap("fifth_bet_button");
		assertEquals("626", tableText("bet_amount"));
		assertTrue(popupText().contains("1000"));
		phone.tap("OK");
		assertEquals(626L, pot(0));

		press(CLEAR);
		waitUntil(() -> "0".equals(tableText("bet_amount")) && pot(0) == 0, "bet cleared");
		phone.tap("second_bet_button");
		press(DEAL);
		assertTrue(popupText().contains("10"));
		// as a user reads it: the panel has shown the press (200 ms) and dimmed
		waitUntil(() -> (Integer) get(panel(), "btnPressedType") == Integer.MIN_VALUE, "the press shown");
		phone.tap("OK");
		assertEquals(5L, pot(0));

		phone.tap("third_bet_button");
		stack(KING, TEN, NINE, SEVEN);
		press(DEAL);
		waitUntil(() -> "9975".equals(tableText("your_balance_amount")) && dealerCard(1) == -1 && playerCards(0) == 2, "the deal");
		assertFalse(table.getBetChipsIsVisible());
		assertEquals("25", tableText("bet_amount"));
		assertTrue(dealerCard(0) >= 0);

		// the server's balance update reaches the account: Buy chips shows the table's balance
		phone.menu("buy_chips_menu");
		expect(PaymentMethodsListActivity.class);
		waitForText("GoldBalance", "9,975");
		phone.back();
		phone.tap("No");
		expect(GameActivity.class);
	}

	@Test
	public void playsSplitHitStayDoubleAndInsurance() throws Exception {
		openTable();
		// a pair of eights against the dealer's ten and nine: split, hit and stay the first hand, double the second
		stack(EIGHT, TEN, HEARTS + EIGHT, NINE, THREE, TWO, HEARTS + THREE, HEARTS + TEN);
		long before = balance();
		phone.tap("fourth_bet_button");
		press(DEAL);
		waitPanel(SPLIT, HIT, STAY, DOUBLE);
		press(SPLIT);
		waitUntil(() -> playerCards(0) == 2 && playerCards(1) == 1 && pot(1) == 100, "the split");
		waitPanel(-1, HIT, STAY, DOUBLE);
		press(HIT);
		waitUntil(() -> playerCards(0) == 3, "the hit");
		waitPanel(-1, HIT, STAY, -1);
		press(STAY);
		waitUntil(() -> playerCards(1) == 2, "the second hand's card");
		waitPanel(-1, HIT, STAY, DOUBLE);
		press(DOUBLE);
		EndGameData end = endOfRound();
		assertEquals(2, end.playerHands.length);
		assertEquals(0, end.playerHands[0].status);
		assertEquals(1, end.playerHands[1].status);
		assertEquals(NINE, dealerCard(1));
		assertEquals(400, end.playerHands[0].winAmount + end.playerHands[1].winAmount);
		assertEquals(before - 100 - 100 - 100 + 400, balance());

		// a dealer ace: insurance taken, the hand stays and wins against 17
		stack(KING, ACE, HEARTS + NINE, SIX);
		before = balance();
		press(DEAL);
		waitPanel(YES, YES, NO, NO);
		press(YES);
		waitUntil(() -> table.findViewById(R.id.insurance_Chip).getVisibility() == View.VISIBLE, "the insurance chip");
		waitPanel(-1, HIT, STAY, DOUBLE);
		press(STAY);
		end = endOfRound();
		assertEquals(1, end.playerHands[0].status);
		assertEquals(SIX, dealerCard(1));
		assertEquals(before - 100 - 50 + 200, balance());

		// a dealer blackjack: insurance refused, the round ends at once
		stack(JACK, HEARTS + ACE, SEVEN, HEARTS + KING);
		before = balance();
		press(DEAL);
		waitPanel(YES, YES, NO, NO);
		press(NO);
		end = endOfRound();
		assertEquals(0, end.playerHands[0].status);
		assertEquals(HEARTS + KING, dealerCard(1));
		assertEquals(before - 100, balance());
	}

	@Test
	public void endsTheRoundWithResultsBalanceAndPopups() throws Exception {
		openTable();
		stack(KING, TEN, NINE, SEVEN);
		long before = balance();
		phone.tap("third_bet_button");
		phone.tap("third_bet_button");
		press(DEAL);
		waitPanel(-1, HIT, STAY, DOUBLE);
		press(STAY);
		EndGameData end = endOfRound();
		assertEquals(1, end.playerHands[0].status);
		assertEquals(80, end.playerHands[0].winAmount);
		assertEquals(before - 40 + end.playerHands[0].winAmount, balance());
		assertEquals("40", tableText("win_amount"));
		assertTrue(((UIComponent) get(cards(0), "statusStrip")).isVisible());
		// next round: the DEAL panel, the chips and the last bet staked again
		waitPanel(CLEAR, CLEAR, DEAL, DEAL);
		waitUntil(() -> table.getBetChipsIsVisible() && pot(0) == 40, "the bet staked again");
		assertEquals("40", tableText("bet_amount"));

		// the server refuses a request out of turn with a game popup
		AppManager.getInstance().getApi().sendHit();
		waitUntil(() -> phone.dialog() instanceof GamePopupDialog, "the game popup");
		assertTrue(popupText().contains("Hit"));
		phone.tap("ButtonLeft");
		assertFalse(phone.dialog() instanceof GamePopupDialog);

		// an achievement and a bonus popup as the server sends them
		serverSends("~Type=GameUpdate\nActions.~Count=1\nActions0.~ActionType=GamePopup\nActions0.Title=Achievement\n"
				+ "Actions0.Message=Seven cards after a split\nActions0.Type=1\nActions0.Buttons.~Count=1\n"
				+ "Actions0.Buttons0.Action=Close\nActions0.Buttons0.Text=Great\n"
				+ "Popups.~Count=1\nPopups0.Type=1\nPopups0.Title=Bonus\nPopups0.Text=You earned 500 chips\nPopups0.Buttons.~Count=0\n");
		waitUntil(() -> phone.dialog() != null, "the popups");
		boolean achievement = false, congrats = false;
		for (int i = 0; i < 2; i++) {
			Dialog d = phone.dialog();
			if (d instanceof GamePopupDialog) {
				achievement = true;
				assertEquals("Seven cards after a split", popupText());
				phone.tap("Great");
			} else if (d instanceof CongratsPopupDialog) {
				congrats = true;
				assertEquals("You earned 500 chips", text("message"));
				phone.tap("positiveButton");
			}
			phone.settle(300);
		}
		assertTrue(achievement);
		assertTrue(congrats);
	}

	@Test
	public void optionsMenuShowsStatisticsBuysHelpsSoundsAndExits() throws Exception {
		openTable();
		phone.menu("stats_menu");
		waitUntil(() -> table.findViewById(R.id.closeDialogBtn) != null && table.findViewById(R.id.closeDialogBtn).isShown(), "the player info");
		assertEquals("Ann", ((TextView) table.findViewById(R.id.PlayerName)).getText().toString());
		assertEquals("0", ((TextView) table.findViewById(R.id.gamesPlayed)).getText().toString());
		phone.back();
		assertTrue(phone.top() instanceof GameActivity);
		assertFalse(table.findViewById(R.id.closeDialogBtn).isShown());

		phone.menu("buy_chips_menu");
		expect(PaymentMethodsListActivity.class);
		phone.back();
		waitUntil(() -> phone.dialog() != null, "the mobile payment offer");
		phone.tap("No");
		expect(GameActivity.class);
		dismissPopups();

		phone.menu("help_menu");
		WebView help = (WebView) table.findViewById(R.id.Help_WebView);
		assertEquals(View.VISIBLE, help.getVisibility());
		assertEquals(AppManager.getInstance().getDB().getGameSettingsData().helpLink, help.getUrl());

		boolean sound = SoundManager.isSoundEnabled();
		phone.menu("sound_on_off");
		assertEquals(!sound, SoundManager.isSoundEnabled());

		phone.menu("exit_menu");
		expect(MainMenuActivity.class);
		// back, with no overlay open, leaves the table too
		phone.tap("PLAY NOW");
		table = expect(GameActivity.class);
		dismissPopups();
		phone.back();
		expect(MainMenuActivity.class);
	}

	@Test
	public void showsThePlayerInfoWhenTwoRepliesArriveAtOnce() throws Exception {
		openTable();
		// both replies reach the table before its handler has built the popup
		StringProtocol reply = request("~Type", "GetPlayerInfo", "SessionId", AppManager.getInstance().getApi().getSessionId(),
				"PlayerId", AppManager.getInstance().getDB().getAccountId());
		for (int i = 0; i < 2; i++) {
			thread.dataObjectReceiver(new PlayerInfoData(reply, "", new EnumWrapper(EnumWrapper.DataTypes.PLAYER_INFO)));
		}
		waitUntil(() -> table.findViewById(R.id.closeDialogBtn) != null && table.findViewById(R.id.closeDialogBtn).isShown(), "the player info");
		assertEquals("Ann", ((TextView) table.findViewById(R.id.PlayerName)).getText().toString());
	}

	/** Leaves the table, so that its drawing thread ends with the test. */
	@After
	public void leaveTable() {
		if (phone.top() instanceof GameActivity) {
			phone.top().finish();
			phone.settle(300);
		}
	}

	// ---- the way to the table and what it shows

	private void openTable() throws Exception {
		logIn();
		phone.tap("PLAY NOW");
		table = expect(GameActivity.class);
		thread = table.getGameThread();
		dismissPopups();
		waitPanel(CLEAR, CLEAR, DEAL, DEAL);
		waitUntil(() -> table.getBetChipsIsVisible(), "the chips");
	}

	private void dismissPopups() {
		waitUntil(() -> phone.dialog() != null, "the help popup");
		phone.tap("OK");
	}

	private String tableText(String id) {
		return ((TextView) table.findViewById(table.getResources().getIdentifier(id, "id", table.getPackageName()))).getText().toString();
	}

	private long balance() {
		return Long.parseLong(tableText("your_balance_amount"));
	}

	private String popupText() {
		waitUntil(() -> phone.dialog() != null, "a popup");
		for (String id : new String[] { "Game_popup_text", "message" }) {
			try {
				return ((TextView) phone.find(id)).getText().toString();
			} catch (IllegalArgumentException e) {
				// not this kind of popup
			}
		}
		throw new AssertionError("no popup text");
	}

	private long pot(int i) {
		return ((Long) call(((Object[]) get(thread, "rpcPots"))[i], "getPotAmount"));
	}

	private Object cards(int hand) {
		return hand < 0 ? get(thread, "rpcCommunityCards") : ((Object[]) get(thread, "rpcPlayerCards"))[hand];
	}

	private int cardId(Object cards, int i) {
		return (Integer) get(((Object[]) get(cards, "rpcCards"))[i], "cardId");
	}

	private int dealerCard(int i) {
		return cardId(cards(-1), i);
	}

	private int playerCards(int hand) {
		int n = 0;
		for (Object card : (Object[]) get(cards(hand), "rpcCards")) {
			n += (Integer) get(card, "cardId") != Integer.MIN_VALUE ? 1 : 0;
		}
		return n;
	}

	// ---- the command panel

	private Object panel() {
		return get(thread, "rpcBetCommands");
	}

	private int[] options() {
		return (int[]) get(panel(), "commandPanelOptions");
	}

	/** True while the panel is up, unlocked and not showing a press: it takes touches. */
	private boolean panelReady() {
		synchronized (((GameView) table.findViewById(R.id.GameView)).getHolder()) {
			Object p = panel();
			return (Integer) get(p, "panelMode") == 0 && (Integer) get(p, "switchToMode") == Integer.MIN_VALUE
					&& !(Boolean) get(p, "panelIsLOCK") && (Integer) get(p, "btnPressedType") == Integer.MIN_VALUE
					&& !((UIComponent) p).isOnRunToPoint();
		}
	}

	/** Waits until the panel takes touches and shows these commands in its slots (-1: an empty slot). */
	private void waitPanel(int... commands) {
		waitUntil(() -> {
			int[] o = options();
			for (int i = 0; i < commands.length; i++) {
				if (o[i] != (commands[i] < 0 ? Integer.MIN_VALUE : commands[i])) {
					return false;
				}
			}
			return panelReady();
		}, "panel " + java.util.Arrays.toString(commands));
	}

	/** Touches the panel's slot that holds the command, at its place on the screen, once the panel takes touches. */
	private void press(int command) {
		waitUntil(this::panelReady, "the panel");
		int[] o = options();
		Rectangle[] rects = (Rectangle[]) get(panel(), "btnRects");
		for (int i = 0; i < o.length && i < rects.length; i++) {
			if (o[i] == command) {
				View view = table.findViewById(R.id.GameView);
				int[] at = new int[2];
				view.getLocationInWindow(at);
				phone.touch(at[0] + thread.getCanvasXoffset() + rects[i].left + rects[i].width / 2,
						at[1] + thread.getCanvasYoffset() + rects[i].top + rects[i].height / 2);
				return;
			}
		}
		throw new AssertionError("no command " + command + " on the panel");
	}

	/** Waits for the round's end: the EndGame applied and the result animation done. */
	private EndGameData endOfRound() {
		waitUntil(() -> get(thread, "endGameData") != lastEnd, "the end of the round");
		lastEnd = get(thread, "endGameData");
		waitPanel(CLEAR, CLEAR, DEAL, DEAL);
		return (EndGameData) lastEnd;
	}

	// ---- the stand-in server

	/** Puts these cards on top of the server's deck, in the order they will be dealt. */
	@SuppressWarnings("unchecked")
	private void stack(int... cards) {
		synchronized (server) {
			Object account = null;
			for (Object a : ((Map<String, ?>) get(server, "accounts")).values()) {
				account = "Ann".equals(get(a, "name")) ? a : account;
			}
			Object t = get(account, "table");
			List<Integer> deck = (List<Integer>) get(t, "deck");
			if (deck.size() < 20 + cards.length) {
				call(t, "shuffle");
			}
			for (int i = cards.length - 1; i >= 0; i--) {
				deck.remove(Integer.valueOf(cards[i]));
				deck.add(cards[i]);
			}
		}
	}

	// ---- reflection on private state

	private static Object call(Object o, String name) {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Method m = c.getDeclaredMethod(name);
				m.setAccessible(true);
				return m.invoke(o);
			} catch (NoSuchMethodException e) {
				// look in the superclass
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		throw new IllegalArgumentException(name);
	}
}
