// Part of the stand-in for the blackjack game server (the real server is not rebuilt): one
// player's seat against the dealer. It deals from a shuffled deck, computes hand values, lets the
// dealer draw to 17 and settles the bets, moving the owner's balance, and writes each step as the
// game actions the client's table reads (UpdatePlayerBets, UpdatePlayersCards, UpdateDealerCards,
// UpdateLastHandValue, EndGame, BetOptions, GamePopup).
// Card ids are 0-51: suit = id / 13, rank = id % 13 with 0 = ace, 1-8 = two to nine, 9-12 = ten,
// jack, queen, king. -1 is the dealer's face-down card.
package com.telletia.standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import com.telletia.infra.conn.StringProtocol;

class BlackjackTable {
	static final int STAY = 1, HIT = 2, DOUBLE = 4, SPLIT = 8, INSURANCE = 16, DEAL = 32;
	static final long MIN_BET = 10, MAX_BET = 1000;

	/** Hand status as the client reads it: 1 playing, 2 stay, 3 bust, 4 blackjack. */
	private static final class Hand {
		final List<Integer> cards = new ArrayList<Integer>();
		long stake;
		int status = 1;
	}

	final String id;
	final String name;
	private final GameServerStandIn.Account owner;
	private final Random random = new Random();
	private final List<Integer> deck = new ArrayList<Integer>();
	private final List<Hand> hands = new ArrayList<Hand>();
	private final List<Integer> dealer = new ArrayList<Integer>();
	private int active;
	private long insurance;
	private boolean insuranceOffered;
	private final List<GameServerStandIn.Msg> actions = new ArrayList<GameServerStandIn.Msg>();

	BlackjackTable(String id, String name, GameServerStandIn.Account owner) {
		this.id = id;
		this.name = name;
		this.owner = owner;
	}

	boolean inRound() {
		return !hands.isEmpty();
	}

	/** Runs one table request (Deal, Hit, Stay, Double, Split, Insurance, NoInsurance) into a GameUpdate. */
	GameServerStandIn.Msg play(String type, StringProtocol req) {
		actions.clear();
		int allowed = buttons();
		if ("Deal".equals(type)) {
			deal(GameServerStandIn.toLong(req.get("Amount"), -1));
		} else if ("Insurance".equals(type) || "NoInsurance".equals(type)) {
			if ((allowed & INSURANCE) == 0) {
				refuse("There is no insurance to answer now.");
			} else {
				insure("Insurance".equals(type));
			}
		} else if ("Hit".equals(type) && (allowed & HIT) != 0) {
			Hand h = hands.get(active);
			h.cards.add(draw());
			int v = value(h.cards, h.cards.size());
			h.status = v > 21 ? 3 : v == 21 ? 2 : 1;
			cards();
			next();
		} else if ("Stay".equals(type) && (allowed & STAY) != 0) {
			hands.get(active).status = 2;
			action("UpdateLastHandValue").p("HandValue", value(hands.get(active).cards, 99)).p("CurrentHand", active);
			next();
		} else if ("Double".equals(type) && (allowed & DOUBLE) != 0) {
			Hand h = hands.get(active);
			owner.balance -= h.stake;
			h.stake *= 2;
			bets();
			h.cards.add(draw());
			h.status = value(h.cards, 99) > 21 ? 3 : 2;
			cards();
			next();
		} else if ("Split".equals(type) && (allowed & SPLIT) != 0) {
			Hand first = hands.get(0);
			Hand second = new Hand();
			second.stake = first.stake;
			owner.balance -= second.stake;
			second.cards.add(first.cards.remove(1));
			hands.add(second);
			first.cards.add(draw());
			first.status = value(first.cards, 99) == 21 ? 2 : 1;
			bets();
			cards();
			next();
		} else {
			refuse(type + " is not possible now.");
		}
		GameServerStandIn.Msg m = new GameServerStandIn.Msg().p("~Type", "GameUpdate").p("Actions.~Count", actions.size());
		for (int i = 0; i < actions.size(); i++) {
			m.putAll(actions.get(i), "Actions" + i + ".");
		}
		return m;
	}

	/** The whole seat as a TableInfo reply: hands, pots, the dealer's visible cards and the current options. */
	GameServerStandIn.Msg tableInfo() {
		GameServerStandIn.Msg m = new GameServerStandIn.Msg().p("~Type", "TableInfo")
				.p("Table.Name", name).p("Table.Id", id).p("Table.Player.PlayerId", owner.id);
		long total = insurance;
		m.p("Table.Player.Hands.~Count", hands.size()).p("Table.Pots.~Count", hands.size());
		for (int i = 0; i < hands.size(); i++) {
			Hand h = hands.get(i);
			hand(m, "Table.Player.Hands" + i + ".", h);
			m.p("Table.Pots" + i, h.stake);
			total += h.stake;
		}
		m.p("Table.Player.TotalBet", total).p("Table.Player.Balance", owner.balance)
				.p("Table.Player.CurrentActiveHand", Math.min(active, Math.max(0, hands.size() - 1)))
				.p("Table.InsuranceBet", insurance);
		if (inRound()) {
			m.p("Table.DealerHand.HandValue", value(dealer, 1)).p("Table.DealerHand.Status", 1)
					.p("Table.DealerHand.Cards.~Count", dealer.size());
			for (int i = 0; i < dealer.size(); i++) {
				m.p("Table.DealerHand.Cards" + i, i == 1 ? -1 : dealer.get(i));
			}
		}
		m.p("Actions.~Count", 1).putAll(options(), "Actions0.");
		return m;
	}

	private void deal(long amount) {
		if (inRound()) {
			refuse("A hand is already being played.");
			return;
		}
		if (amount < MIN_BET || amount > MAX_BET) {
			refuse("Bets are from " + MIN_BET + " to " + MAX_BET + " chips.");
			return;
		}
		if (amount > owner.balance) {
			refuse("Your balance of " + owner.balance + " chips is too low for this bet.");
			return;
		}
		owner.balance -= amount;
		if (deck.size() < 20) {
			shuffle();
		}
		Hand h = new Hand();
		h.stake = amount;
		hands.add(h);
		active = 0;
		insurance = 0;
		h.cards.add(draw());
		dealer.add(draw());
		h.cards.add(draw());
		dealer.add(draw());
		if (value(h.cards, 2) == 21) {
			h.status = 4;
		}
		bets();
		cards();
		dealerCards(false);
		insuranceOffered = points(dealer.get(0)) == 1 && amount / 2 > 0 && owner.balance >= amount / 2;
		if (insuranceOffered) {
			actions.add(options());
		} else {
			afterPeek();
		}
	}

	private void insure(boolean take) {
		insuranceOffered = false;
		if (take) {
			insurance = hands.get(0).stake / 2;
			owner.balance -= insurance;
			bets();
		}
		afterPeek();
	}

	/** The dealer looks at the hole card: a dealer or player blackjack ends the round at once. */
	private void afterPeek() {
		if (value(dealer, 2) == 21 || hands.get(0).status == 4) {
			finish();
		} else {
			actions.add(options());
		}
	}

	/** Moves to the next hand still playing (dealing a split hand its second card), or ends the round. */
	private void next() {
		while (active < hands.size() && hands.get(active).status != 1) {
			active++;
			if (active < hands.size()) {
				Hand h = hands.get(active);
				if (h.cards.size() == 1) {
					h.cards.add(draw());
				}
				if (value(h.cards, 99) == 21) {
					h.status = 2;
				}
				cards();
			}
		}
		if (active < hands.size()) {
			actions.add(options());
		} else {
			finish();
		}
	}

	private void finish() {
		boolean dealerBlackjack = value(dealer, 2) == 21;
		boolean live = false;
		for (Hand h : hands) {
			live |= h.status == 1 || h.status == 2;
		}
		while (live && !dealerBlackjack && value(dealer, 99) < 17) {
			dealer.add(draw());
		}
		dealerCards(true);
		int dv = value(dealer, 99);
		long totalBet = insurance, totalWin = 0, insuranceWin = dealerBlackjack ? insurance * 3 : 0;
		GameServerStandIn.Msg end = action("EndGame").p("DealerHandStatus.~Count", hands.size()).p("PlayerHands.~Count", hands.size());
		boolean won = false;
		for (int i = 0; i < hands.size(); i++) {
			Hand h = hands.get(i);
			int pv = value(h.cards, 99), status, dealerStatus;
			long win;
			if (h.status == 3) {
				status = 3; win = 0; dealerStatus = 1;
			} else if (h.status == 4) {
				status = dealerBlackjack ? 2 : 4; win = dealerBlackjack ? h.stake : h.stake + h.stake * 3 / 2;
				dealerStatus = dealerBlackjack ? 4 : 0;
			} else if (dealerBlackjack) {
				status = 0; win = 0; dealerStatus = 4;
			} else if (dv > 21) {
				status = 1; win = 2 * h.stake; dealerStatus = 3;
			} else if (pv > dv) {
				status = 1; win = 2 * h.stake; dealerStatus = 0;
			} else if (pv == dv) {
				status = 2; win = h.stake; dealerStatus = 2;
			} else {
				status = 0; win = 0; dealerStatus = 1;
			}
			won |= status == 1 || status == 4;
			owner.blackjacks += status == 4 ? 1 : 0;
			totalBet += h.stake;
			totalWin += win;
			end.p("DealerHandStatus" + i, dealerStatus).p("PlayerHands" + i + ".Status", status).p("PlayerHands" + i + ".WinAmount", win);
		}
		owner.balance += totalWin + insuranceWin;
		owner.gamesPlayed++;
		owner.gamesWon += won ? 1 : 0;
		owner.experience += 10;
		end.p("InsuranceWin", insuranceWin).p("Balance", owner.balance).p("TotalBet", totalBet).p("TotalWin", totalWin + insuranceWin);
		hands.clear();
		dealer.clear();
		insurance = 0;
		active = 0;
		actions.add(options());
	}

	private int buttons() {
		if (!inRound()) {
			return DEAL;
		}
		if (insuranceOffered) {
			return INSURANCE;
		}
		Hand h = hands.get(active);
		int b = STAY | HIT;
		if (h.cards.size() == 2 && owner.balance >= h.stake) {
			b |= DOUBLE;
			if (hands.size() == 1 && points(h.cards.get(0)) == points(h.cards.get(1))) {
				b |= SPLIT;
			}
		}
		return b;
	}

	private GameServerStandIn.Msg options() {
		return new GameServerStandIn.Msg().p("~ActionType", "BetOptions").p("GameButtons", buttons())
				.p("MinBet", MIN_BET).p("MaxBet", MAX_BET);
	}

	/** A request that the state does not allow: a popup, then the options that hold now. */
	private void refuse(String text) {
		action("GamePopup").p("Title", name).p("Message", text).p("Type", 0)
				.p("Buttons.~Count", 1).p("Buttons0.Action", "Close").p("Buttons0.Text", "OK");
		actions.add(options());
	}

	private void bets() {
		long total = insurance;
		GameServerStandIn.Msg a = action("UpdatePlayerBets").p("Pots.~Count", hands.size());
		for (int i = 0; i < hands.size(); i++) {
			a.p("Pots" + i, hands.get(i).stake);
			total += hands.get(i).stake;
		}
		a.p("Balance", owner.balance).p("TotalBet", total).p("InsuranceBet", insurance);
	}

	private void cards() {
		GameServerStandIn.Msg a = action("UpdatePlayersCards").p("CurrentActiveHand", Math.min(active, hands.size() - 1))
				.p("PlayerHands.~Count", hands.size());
		for (int i = 0; i < hands.size(); i++) {
			hand(a, "PlayerHands" + i + ".", hands.get(i));
		}
	}

	private void dealerCards(boolean reveal) {
		GameServerStandIn.Msg a = action("UpdateDealerCards").p("Cards.~Count", dealer.size());
		for (int i = 0; i < dealer.size(); i++) {
			boolean hidden = !reveal && i == 1;
			a.p("Cards" + i, hidden ? -1 : dealer.get(i)).p("HandValue" + i, value(dealer, hidden ? 1 : i + 1));
		}
		if (reveal) {
			int v = value(dealer, 99);
			a.p("HandStatus", v > 21 ? 3 : v == 21 && dealer.size() == 2 ? 4 : 2);
		}
	}

	private static void hand(GameServerStandIn.Msg m, String prefix, Hand h) {
		m.p(prefix + "HandValue", value(h.cards, 99)).p(prefix + "Status", h.status).p(prefix + "Cards.~Count", h.cards.size());
		for (int j = 0; j < h.cards.size(); j++) {
			m.p(prefix + "Cards" + j, h.cards.get(j));
		}
	}

	private GameServerStandIn.Msg action(String type) {
		GameServerStandIn.Msg a = new GameServerStandIn.Msg().p("~ActionType", type);
		actions.add(a);
		return a;
	}

	/** The top card of the shuffled 52-card deck. */
	private int draw() {
		if (deck.isEmpty()) {
			shuffle();
		}
		return deck.remove(deck.size() - 1);
	}

	/** A new shuffled deck of the 52 cards, less those on the table. */
	private void shuffle() {
		deck.clear();
		for (int c = 0; c < 52; c++) {
			deck.add(c);
		}
		deck.removeAll(dealer);
		for (Hand h : hands) {
			deck.removeAll(h.cards);
		}
		Collections.shuffle(deck, random);
	}

	static int points(int card) {
		int rank = card % 13;
		return rank == 0 ? 1 : Math.min(rank + 1, 10);
	}

	/** Best value of the first n cards: aces count 11 while that does not bust the hand. */
	static int value(List<Integer> cards, int n) {
		int sum = 0;
		boolean ace = false;
		for (int i = 0; i < Math.min(n, cards.size()); i++) {
			int p = points(cards.get(i));
			sum += p;
			ace |= p == 1;
		}
		return ace && sum + 10 <= 21 ? sum + 10 : sum;
	}
}
