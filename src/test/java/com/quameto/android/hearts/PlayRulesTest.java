package com.quameto.android.hearts;

import static com.quameto.android.hearts.PlayTest.assertPassed;
import static com.quameto.android.hearts.PlayTest.assertTwoOfClubsLeads;
import static com.quameto.android.hearts.PlayTest.card;
import static com.quameto.android.hearts.PlayTest.held;
import static com.quameto.android.hearts.PlayTest.hint;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.View;

import com.igcmobile.android.hearts.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * The rules the play rests on: the human's legal cards and their hints, who takes a trick, the
 * bots' passes and plays, and whom the pass setting names deal by deal.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class PlayRulesTest {

	/** Gives the seat exactly these cards, sorted as dealt. */
	static void hand(HeartsActivity g, int seat, String cards) {
		SolitaireDeckRef d = g.dealedDecks[seat];
		while (!d._cards.isEmpty())
			d.moveCard(d._cards.get(0), g.baseDeck);
		for (String n : cards.split(" "))
			card(g, n)._deckRef.moveCard(card(g, n), d);
		g.arrangeDeckCards(d);
	}

	/** Clears the table, then lays these cards from west on ("-" leaves a place empty). */
	static void table(HeartsActivity g, String... cards) {
		for (int i = 0; i < 4; i++) {
			while (!g.tableDecks[i]._cards.isEmpty())
				g.tableDecks[i].moveCard(g.tableDecks[i].getTopCard(), g.baseDeck);
			if (i < cards.length && !cards[i].equals("-"))
				card(g, cards[i])._deckRef.moveCard(card(g, cards[i]), g.tableDecks[i]);
		}
	}

	static HeartsActivity play(boolean firstTrick, int leader) {
		HeartsActivity g = Games.start();
		g.exchangeState = false;
		g.isFirstTurn = firstTrick;
		g.turnStartDeck = leader;
		return g;
	}

	/** Whether the human may play the card, and the hint shown ("" for none). */
	static String move(HeartsActivity g, String name) {
		hint();
		boolean ok = g.isHumanMoveAcceptable(card(g, name));
		String h = hint();
		return ok + (h == null ? "" : " " + h);
	}

	@Test
	public void humanMovesAndHints() {
		HeartsActivity g = play(true, 3);
		String start = " " + g.getString(R.string.hint_start), points = " " + g.getString(R.string.hint_disabled);
		String suit = " " + g.getString(R.string.hint_suit), notBroken = " " + g.getString(R.string.hint_notBr);
		hand(g, 3, "2C 5C 9D QS 3H");
		assertEquals("false" + start, move(g, "5C"));
		assertEquals("true", move(g, "2C"));

		g.turnStartDeck = 0; // west led the two of clubs
		table(g, "2C");
		g.turnStartCard = card(g, "2C");
		hand(g, 3, "5C 9D QS 3H");
		assertEquals("false" + points, move(g, "3H"));
		assertEquals("false" + points, move(g, "QS"));
		assertEquals("false" + suit, move(g, "9D"));
		assertEquals("true", move(g, "5C"));
		hand(g, 3, "9D QS 3H");
		assertEquals("true", move(g, "9D"));
		assertEquals("false" + points, move(g, "3H"));
		hand(g, 3, "QS 3H 7H"); // nothing but points
		assertEquals("true", move(g, "QS"));
		assertEquals("true", move(g, "3H"));

		g.isFirstTurn = false;
		table(g, "9C");
		g.turnStartCard = card(g, "9C");
		hand(g, 3, "5C 3H");
		assertEquals("false" + suit, move(g, "3H"));
		hand(g, 3, "9D 3H");
		assertEquals("true", move(g, "3H"));

		g.turnStartDeck = 3;
		table(g);
		assertEquals("false" + notBroken, move(g, "3H"));
		assertEquals("true", move(g, "9D"));
		hand(g, 3, "3H 7H");
		assertEquals("true", move(g, "3H"));

		// The queen of spades breaks hearts only with the option on.
		hand(g, 3, "9D 3H");
		table(g, "-", "-", "-", "QS");
		g.showHeartsBrokenHint();
		assertNull(hint());
		assertEquals("false" + notBroken, move(g, "3H"));
		g._queenBreaks = true;
		g.showHeartsBrokenHint();
		assertEquals(g.getString(R.string.hint_broken), hint());
		table(g);
		assertEquals("true", move(g, "3H"));
	}

	@Test
	public void highestCardOfTheLedSuitTakesTheTrick() {
		HeartsActivity g = play(false, 0);
		table(g, "5C", "KD", "9C", "7C");
		g.autoHomeMove(0);
		assertEquals(4, g.homeDecks[2]._cards.size());
		assertEquals(2, g.turnStartDeck);
		table(g, "AH", "KH", "2H", "10H"); // the ace ranks highest
		g.autoHomeMove(3);
		assertEquals(4, g.homeDecks[0]._cards.size());

		PreferenceManager.getDefaultSharedPreferences(g).edit().putBoolean("aceLowest", true).commit();
		g.dealSavedCards(false, false);
		g.exchangeState = false;
		table(g, "2S", "AS", "5D", "3S");
		g.autoHomeMove(0);
		assertEquals(4, g.homeDecks[3]._cards.size());
		table(g, "KD", "2C", "5S", "AH"); // a low ace led keeps the trick when nobody follows
		g.autoHomeMove(3);
		assertEquals(8, g.homeDecks[3]._cards.size());
		assertEquals(3, g.turnStartDeck);
	}

	/** The three cards west chooses to pass from these. */
	static String botPass(HeartsActivity g, String cards) throws Exception {
		Field f = HeartsActivity.class.getDeclaredField("cardsForExchange");
		f.setAccessible(true);
		SolitaireCardRef[] picks = (SolitaireCardRef[]) f.get(g);
		Arrays.fill(picks, null); // as on a new deal, whose cards are new
		hand(g, 0, cards);
		g.getCardsForExchange(0);
		StringBuilder s = new StringBuilder();
		for (SolitaireCardRef c : picks)
			s.append(s.length() > 0 ? " " : "").append(StartGame.VALUES[c._value]).append("CDHS".charAt(c._suit));
		return s.toString();
	}

	@Test
	public void botsChooseTheCardsToPass() throws Exception {
		HeartsActivity g = Games.start();
		// The queen of spades, hearts from the ten up, then the high diamonds, clubs and spades.
		assertEquals("QS JH KD", botPass(g, "2C 3C AC 4D KD 5S QS KS AS 2H 9H JH 3D"));
		assertEquals("AC AS KS", botPass(g, "2C 3C AC 4D 5D 6S KS AS 2H 3H 4H 5H 6H"));
		// Then the other hearts, then the lowest cards, keeping the omnibus jack of diamonds.
		assertEquals("2H 2D JD", botPass(g, "2D JD 2S 3S 4S 5S 6S 7S 8S 9S 10S JS 2H"));
		g._omnibus = true;
		assertEquals("2H 2D 2S", botPass(g, "2D JD 2S 3S 4S 5S 6S 7S 8S 9S 10S JS 2H"));
	}

	static String botPlay(HeartsActivity g, int bot, String cards) {
		hand(g, bot, cards);
		g.playerLevels[bot] = 0;
		SolitaireCardRef c = g.turnStartDeck == bot ? g.getStartCardToPlay(bot) : g.getCardToPlay(bot, g.turnStartCard);
		return StartGame.VALUES[c._value] + "CDHS".charAt(c._suit);
	}

	@Test
	public void botsChooseTheCardToPlay() {
		HeartsActivity g = play(false, 3);
		table(g, "-", "-", "-", "9D");
		g.turnStartCard = card(g, "9D");
		assertEquals("8D", botPlay(g, 0, "3D 8D 10D KD 2C")); // the highest card under the winner
		table(g, "5D", "2D", "-", "9D");
		assertEquals("KD", botPlay(g, 2, "10D KD 2C")); // last and forced to take: the highest
		table(g, "-", "-", "-", "9D");
		assertEquals("QS", botPlay(g, 0, "2C QS 5H KH")); // void: the queen of spades first
		assertEquals("KH", botPlay(g, 0, "2C 5H KH")); // then the highest heart
		assertTrue(g.isHeartBroken);
		assertEquals(g.getString(R.string.hint_broken), hint());

		g.isHeartBroken = false;
		g.isFirstTurn = true;
		table(g, "-", "-", "-", "2C");
		g.turnStartCard = card(g, "2C");
		assertEquals("KD", botPlay(g, 0, "2D KD QS 5H")); // no points on the first trick
		assertFalse(g.isHeartBroken);

		g.isFirstTurn = false;
		g.turnStartDeck = 0;
		table(g);
		assertEquals("3D", botPlay(g, 0, "5C 3D 9S 2H")); // the lowest lead, no heart unbroken
		g.isHeartBroken = true;
		assertEquals("2H", botPlay(g, 0, "5C 3D 9S 2H"));

		// A strong bot leads what another player must take; the human holds 5C KC sorted high to low.
		g._ascCardOrder = false;
		hand(g, 1, "2S 3S");
		hand(g, 2, "4S 5S");
		hand(g, 3, "5C KC");
		hand(g, 0, "6C 3D");
		g.playerLevels[0] = 2;
		assertEquals(card(g, "3D"), g.getStartCardToPlay(0));
	}

	/** Starts the next deal as closing the score table does and returns whom it passes to. */
	static int nextDeal(HeartsActivity g) {
		hint();
		g.startNewDeal();
		Games.idle(3000);
		return g._passTo;
	}

	/** Taps three cards into the slots and presses Pass, then checks the trades. */
	static void passTo(HeartsActivity g, int to) {
		List<Set<SolitaireCardRef>> before = held(g);
		assertEquals(g.getString(R.string.hint_pass), hint());
		for (int i = 0; i < 3; i++)
			g.onCardClick(g.dealedDecks[3]._cards.get(0));
		for (SolitaireDeckRef slot : g.exchangeDecks) // the arrow to that seat
			assertEquals((to + 2) * CardGameActivity.CARD_WIDTH, slot._attributeImage._srcRect.left);
		g.passButton.performClick();
		Games.idle(3000);
		assertPassed(g, before, to);
	}

	static void noPass(HeartsActivity g) {
		assertFalse(g.exchangeState);
		assertEquals(View.GONE, g.passButton.getVisibility());
		assertEquals(CardGameActivity.CARD_WIDTH, g.exchangeDecks[0]._attributeImage._srcRect.left); // no arrow
		assertNull(hint());
		assertTwoOfClubsLeads(g);
	}

	@Test
	public void passSettingNamesTheSeatByDeal() {
		HeartsActivity g = Games.start(); // "0": west on the first deal (see PlayTest)
		assertEquals(0, g._passTo);
		assertEquals(1, nextDeal(g));
		passTo(g, 1);
		assertEquals(2, nextDeal(g));
		passTo(g, 2);
		assertEquals(3, nextDeal(g));
		noPass(g);
		assertEquals(0, nextDeal(g));
		assertEquals(1, nextDeal(g));
		assertEquals(2, nextDeal(g));

		// A new game after a pass to east starts passing west, with its hint.
		PreferenceManager.getDefaultSharedPreferences(g).edit().putString("exchangeType", "1").commit();
		hint();
		g.dealSavedCards(false, false);
		Games.idle(3000);
		assertEquals(0, g._passTo);
		passTo(g, 0);
		assertEquals(0, nextDeal(g));

		PreferenceManager.getDefaultSharedPreferences(g).edit().putString("exchangeType", "2").commit();
		hint();
		g.dealSavedCards(false, false);
		Games.idle(3000);
		assertEquals(3, g._passTo);
		noPass(g);
		assertEquals(3, nextDeal(g));
	}
}
