/*
 * Checks the game's scoring and bookkeeping directly: seats are given taken cards,
 * scoreCalculating is run, and the results are read from the shared preferences, where each hand's
 * scores are stored under "Score<seat>Turn<hand>" with "Turns" as the count of hands. Further
 * tests cover the end-score setting and the winner, the game-over table's order, the win and total
 * statistics under each rule setting, and saving and reloading the position. The deal's taken
 * cards must be cleared between hands, because score and the first test both empty endDecks before
 * new cards are added.
 */
package com.quameto.android.hearts;

import android.content.Intent;
import android.content.SharedPreferences;

import com.igcmobile.android.hearts.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;

import static com.quameto.android.hearts.DealEndTest.prefs;
import static com.quameto.android.hearts.DealEndTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules the end of a deal, game over and resume rest on: scoring, the end score, the winner, the statistics and the saved
 * position.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ScoringTest {
	/** Puts the cards of one suit, values from..to, among the cards the seat took. */
	static void took(HeartsActivity game, int seat, int suit, int from, int to) {
		// Values run from..to inclusive, with index 0 the ace, 10 the jack and 11 the queen, as in
		// StartGame.VALUES; suits follow "CDHS". So took(g, 0, 3, 11, 11) gives west the queen of
		// spades.
		for (int v = from; v <= to; v++)
			game.endDecks[seat].addCard(new SolitaireCardRef(suit, v, 0, 0, true, game, false));
	}

	/** Scores a deal after the point cards are shown and answers the hand's stored scores. */
	static int[] score(HeartsActivity game) {
		game.isShowGottenCards = true;
		game.scoreCalculating();
		// Emptied so the next hand's took calls start from nothing.
		for (SolitaireDeckRef deck : game.endDecks)
			deck.clear();
		// The newest hand is number Turns - 1; -99 marks a score that was never stored.
		int hand = prefs().getInt("Turns", 0) - 1;
		int[] s = new int[4];
		for (int seat = 0; seat < 4; seat++)
			s[seat] = prefs().getInt("Score" + seat + "Turn" + hand, -99);
		return s;
	}

	@Test
	public void scoresHeartsQueenJackAndTheMoonPerHand() {
		prefs().edit().putString("moonType", "1").commit();
		HeartsActivity game = Games.start();
		for (SolitaireDeckRef deck : game.endDecks)
			deck.clear();

		took(game, 0, 3, 11, 11);
		took(game, 0, 2, 0, 1);
		took(game, 1, 2, 2, 6);
		took(game, 2, 2, 7, 12);
		took(game, 3, 1, 10, 10);
		assertEquals("the jack counts nothing without omnibus", 0, game.scoreCalcPlayer(3));
		// West has the queen (13) plus two hearts, giving 15; north has five hearts and east six.
		// The jack of diamonds counts 0.
		assertArrayEquals(new int[] {15, 5, 6, 0}, score(game));

		took(game, 2, 3, 11, 11);
		took(game, 2, 2, 0, 12);
		// East takes the queen and all 13 hearts, giving 26, so that seat scores -26 and the
		// others 0.
		assertArrayEquals("moon setting 1: the shooter gets -26", new int[] {0, 0, -26, 0}, score(game));

		game._omnibus = true;
		took(game, 0, 3, 11, 11);
		took(game, 0, 2, 0, 1);
		took(game, 1, 2, 2, 6);
		took(game, 2, 2, 7, 12);
		took(game, 3, 1, 10, 10);
		// With omnibus on, the jack of diamonds adds -10 for the human.
		assertArrayEquals(new int[] {15, 5, 6, -10}, score(game));

		took(game, 3, 3, 11, 11);
		took(game, 3, 2, 0, 12);
		took(game, 3, 1, 10, 10);
		// The human shoots the moon with the jack as well: -26 - 10 = -36.
		assertArrayEquals(new int[] {0, 0, 0, -36}, score(game));

		game._omnibus = false;
		game._moonType = true; // moon setting "0"
		took(game, 1, 3, 11, 11);
		took(game, 1, 2, 0, 12);
		assertArrayEquals("moon setting 0: the others get 26", new int[] {26, 0, 26, 26}, score(game));

		SharedPreferences p = prefs();
		assertEquals("five hands stored", 5, p.getInt("Turns", 0));
		int[] totals = {p.getInt("Total0", 0), p.getInt("Total1", 0), p.getInt("Total2", 0), p.getInt("Total3", 0)};
		// Sums of the five hands: west 15+0+15+0+26 = 56, north 5+0+5+0+0 = 10, east 6-26+6+0+26 =
		// 12, human 0+0-10-36+26 = -20.
		assertArrayEquals(new int[] {56, 10, 12, -20}, totals);
		assertArrayEquals(totals, game.totalPoints);
	}

	@Test
	public void endScoreAndLowestTotalWins() {
		HeartsActivity game = Games.start();
		// The setting strings "0", "1" and "2" map to end scores of 50, 100 and 150.
		assertEquals(50, game.getEndScore("0"));
		assertEquals(100, game.getEndScore("1"));
		assertEquals(150, game.getEndScore("2"));

		game._endScore = 50;
		game.totalPoints = new int[] {30, 49, 10, 30};
		assertFalse(game.isMaxPointsReached());
		assertFalse("East is lower", game.isHumanWinGame());
		game.totalPoints = new int[] {30, 50, 40, 30};
		// A game ends when any total reaches the end score: 49 does not, but 50 does.
		assertTrue(game.isMaxPointsReached());
		assertTrue("a tie for lowest is the human's win", game.isHumanWinGame());

		prefs().edit().putInt("Total0", 30).putInt("Total1", 50).putInt("Total2", 10).putInt("Total3", 30).commit();
		// The game-over table reads its totals from the stored Total0 to Total3, not from the
		// activity.
		GameoverTableV2 over = Robolectric.buildActivity(GameoverTableV2.class, new Intent()).setup().get();
		Games.idle(200);
		int[] names = {R.id.textPlayer1Name, R.id.textPlayer2Name, R.id.textPlayer3Name, R.id.textPlayer4Name};
		int[] totals = {R.id.textPlayer1Total, R.id.textPlayer2Total, R.id.textPlayer3Total, R.id.textPlayer4Total};
		String[] shown = new String[8];
		for (int i = 0; i < 4; i++) {
			shown[2 * i] = text(over, names[i]);
			shown[2 * i + 1] = text(over, totals[i]);
		}
		assertArrayEquals("lowest first, the human ahead on a tie",
				new String[] {"East", "10", "You", "30", "West", "30", "North", "50"}, shown);
		assertEquals("East wins the game!", text(over, R.id.textWin));
	}

	@Test
	public void gameOverCountsStatisticsByRules() {
		prefs().edit().putBoolean("omnibus", true).commit();
		HeartsActivity game = Games.start();
		// The statistics key ends in two digits, omnibus and then queen breaks, so "10" means
		// omnibus on with queen breaks off. A new game adds to the total at once.
		assertEquals("a new game counts for omnibus without queen breaks", 1, prefs().getInt("statTotal10", 0));

		game.isGameCompleted = true;
		game.totalPoints = new int[] {60, 70, 80, 20};
		game.showResultTable();
		Games.idle(100);
		assertEquals(1, prefs().getInt("statWin10", 0));
		assertEquals(1, prefs().getInt("statTotal10", 0));

		game._omnibus = false;
		game._queenBreaks = true;
		game.totalPoints = new int[] {10, 70, 80, 60};
		game.showResultTable();
		Games.idle(100);
		assertEquals("a loss adds nothing", 0, prefs().getInt("statWin01", 0) + prefs().getInt("statTotal01", 0));
		game.totalPoints = new int[] {60, 70, 80, 20};
		game.showResultTable();
		Games.idle(100);
		assertEquals(1, prefs().getInt("statWin01", 0));
		// The game was never started under rules "01", so the win brings that total up to 1 and
		// not 2.
		assertEquals("the total never falls below the wins", 1, prefs().getInt("statTotal01", 0));
		assertEquals(1, prefs().getInt("statWin10", 0));
	}

	@Test
	public void savedPositionIsReadBack() {
		prefs().edit().putBoolean("touchControl", true).putString("exchangeType", "2").commit();
		HeartsActivity game = Games.start();
		DealEndTest.playTrick(game);
		game._queenBreaks = true;
		game._omnibus = true;
		game.isHeartBroken = true;
		game.saveUndo();
		game.saveState();
		File state = new File(game.getFilesDir(), "hearts_gameState"), undo = new File(game.getFilesDir(), "hearts_undo");
		assertEquals(2, state.length());
		// The undo file must be exactly 52 * 8 + 24 = 440 bytes.
		assertEquals(52 * 8 + 24, undo.length());

		Object[] before = snapshot(game);
		game.cleanDecks();
		// Every field in the snapshot is changed before the reload, so a field loadState failed to
		// restore would show up in the comparison.
		game._queenBreaks = game._omnibus = game.isHeartBroken = game.isFirstTurn = false;
		game.exchangeState = game.isDealFinished = game.isGameCompleted = true;
		game._passTo = 1;
		game.turnStartDeck = (game.turnStartDeck + 1) % 4;
		game.turnStartCard = null;
		// A shorter array, so the levels must be replaced and not only overwritten in place.
		game.playerLevels = new byte[3];
		assertTrue(game.loadState());
		assertTrue(game._queenBreaks && game._omnibus);
		// deepToString compares the playerLevels array by its contents.
		assertEquals(Arrays.deepToString(before), Arrays.deepToString(snapshot(game)));

		assertTrue(state.delete());
		assertFalse("no saved state: a new game", game.loadState());
	}

	/**
	 * Each deck is written as suit/value with + for face up or - for face down, and decks are
	 * separated by '|'. turnStartCard is dereferenced, so a card must already have been led.
	 */
	static Object[] snapshot(HeartsActivity g) {
		StringBuilder decks = new StringBuilder();
		for (SolitaireDeckRef deck : g._allDecks) {
			for (SolitaireCardRef c : deck._cards)
				decks.append(c._suit).append('/').append(c._value).append(c._isFacedUp ? '+' : '-').append(' ');
			decks.append('|');
		}
		return new Object[] {decks.toString(), g._passTo, g.exchangeState, g.isFirstTurn, g.isHeartBroken,
				g.isDealFinished, g.isGameCompleted, g.turnStartDeck,
				g.turnStartCard._suit + "/" + g.turnStartCard._value, g.playerLevels.clone()};
	}
}
