package com.quameto.android.hearts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.igcmobile.android.hearts.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * End of a deal, game over, save and resume: a deal is played by tapping the human's
 * cards (touch control on, no passing), the way a user does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class DealEndTest {
	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Touch control on, passing off, and the given extra settings, before the game starts. */
	static void settings(String... keyValues) {
		SharedPreferences.Editor e = prefs().edit().putBoolean("touchControl", true).putString("exchangeType", "2");
		for (int i = 0; i < keyValues.length; i += 2)
			e.putString(keyValues[i], keyValues[i + 1]);
		e.commit();
	}

	/** A finger down and up on the visible edge of a card of the human's hand. */
	static void tap(Activity game, SolitaireCardRef card) {
		int[] at = new int[2];
		card._imageView.getLocationInWindow(at);
		long t = SystemClock.uptimeMillis();
		game.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 3, at[1] + 20, 0));
		game.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at[0] + 3, at[1] + 20, 0));
	}

	/** Taps the hand's cards left to right until the game takes one, then lets the trick end. */
	static void playTrick(HeartsActivity game) {
		List<SolitaireCardRef> hand = game.dealedDecks[3]._cards;
		int n = hand.size();
		for (int i = 0; i < n && hand.size() == n; i++)
			tap(game, hand.get(i));
		assertEquals("a legal card is taken", n - 1, hand.size());
		Games.idle(4000);
	}

	static void playDeal(HeartsActivity game) {
		while (!game.dealedDecks[3]._cards.isEmpty())
			playTrick(game);
		Games.idle(5000);
	}

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.findViewById(id));
	}

	@Test
	public void dealEndShowsTakenPointsStoresScoresAndOpensScoreTable() {
		settings();
		HeartsActivity game = Games.start();
		playDeal(game);

		SharedPreferences p = prefs();
		int cards = 0;
		boolean moon = false;
		for (SolitaireDeckRef taken : game.endDecks) {
			cards += taken._cards.size();
			moon |= taken._cards.size() == 14;
		}
		assertEquals(14, cards);
		for (int seat = 0; seat < 4; seat++) {
			int points = 0;
			for (SolitaireCardRef c : game.endDecks[seat]._cards) {
				assertTrue("only point cards are shown", c._suit == 2 || game.IS_SPADES_QUEEN(c));
				points += c._suit == 2 ? 1 : 13;
			}
			assertEquals("whole tricks by seat", 0, (game.endDecks[seat]._cards.size() + game.homeDecks[seat]._cards.size()) % 4);
			int stored = p.getInt("Score" + seat + "Turn0", -99);
			// moon setting "0" (default): the shooter 0, the others 26
			assertEquals("seat " + seat + " scores what it took", moon ? 26 - points : points, stored);
			assertEquals(stored, p.getInt("Total" + seat, -99));
		}
		assertEquals(1, p.getInt("Turns", 0));
		assertEquals(View.INVISIBLE, game.findViewById(R.id.west_player).getVisibility());

		Intent shown = shadowOf(game).getNextStartedActivity();
		assertEquals(ScoreTableV2.class.getName(), shown.getComponent().getClassName());
		ScoreTableV2 table = Robolectric.buildActivity(ScoreTableV2.class, shown).setup().get();
		Games.idle(200);
		assertEquals("You", text(table, R.id.tableHeaderPlayer));
		assertEquals("West", text(table, R.id.tableHeaderWest));
		TableLayout rows = table.findViewById(R.id.tableContent);
		assertEquals("one hand, a blank line, the totals", 3, rows.getChildCount());
		TableRow hand = (TableRow) rows.getChildAt(0), totals = (TableRow) rows.getChildAt(2);
		assertEquals("1", text(hand.getChildAt(0)));
		assertEquals("Total", text(totals.getChildAt(0)));
		int[] columnSeat = {3, 0, 1, 2};
		for (int col = 1; col <= 4; col++) {
			int seat = columnSeat[col - 1];
			assertEquals(String.valueOf(p.getInt("Score" + seat + "Turn0", 0)), text(hand.getChildAt(col)));
			assertEquals(String.valueOf(p.getInt("Total" + seat, 0)), text(totals.getChildAt(col)));
		}
		table.findViewById(R.id.buttonOK).performClick();
		assertTrue(table.isFinishing());

		shadowOf(game).receiveResult(shown, Activity.RESULT_CANCELED, null);
		Games.idle(3000);
		assertEquals("the next hand is dealt", 13, game.dealedDecks[3]._cards.size());
		assertEquals(0, game.endDecks[3]._cards.size());
		assertEquals(View.VISIBLE, game.findViewById(R.id.west_player).getVisibility());
	}

	@Test
	public void gameOverNamesLowestTotalThenOffersNewGame() {
		Locale.setDefault(Locale.forLanguageTag("en-u-nu-arab")); // a locale whose digits are not ASCII
		settings("endScore", "0");
		HeartsActivity game = Games.start();
		assertEquals("the game is counted", 1, prefs().getInt("statTotal00", 0));
		prefs().edit().putInt("Total0", 49).putInt("Total1", 49).putInt("Total2", 49).commit();
		playDeal(game);

		Intent shown = shadowOf(game).getNextStartedActivity();
		assertEquals(GameoverTableV2.class.getName(), shown.getComponent().getClassName());
		assertEquals("the win is counted", 1, prefs().getInt("statWin00", 0));
		assertEquals(1, prefs().getInt("statTotal00", 0));

		GameoverTableV2 over = Robolectric.buildActivity(GameoverTableV2.class, shown).setup().get();
		Games.idle(200);
		int[] names = {R.id.textPlayer1Name, R.id.textPlayer2Name, R.id.textPlayer3Name, R.id.textPlayer4Name};
		int[] totals = {R.id.textPlayer1Total, R.id.textPlayer2Total, R.id.textPlayer3Total, R.id.textPlayer4Total};
		assertEquals("You", text(over, names[0]));
		assertEquals(String.valueOf(prefs().getInt("Total3", -1)), text(over, totals[0]));
		for (int i = 1; i < 4; i++)
			assertTrue("lowest first", Integer.parseInt(text(over, totals[i - 1])) <= Integer.parseInt(text(over, totals[i])));
		assertEquals("You wins the game!", text(over, R.id.textWin));
		over.findViewById(R.id.buttonOK).performClick();

		shadowOf(game).receiveResult(shown, Activity.RESULT_CANCELED, null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Game over", shadowOf(dialog).getTitle().toString());
		assertEquals("Exit", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		Button newGame = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals("New game", newGame.getText().toString());
		newGame.performClick();
		Games.idle(3000);
		assertEquals("scores cleared", 0, prefs().getInt("Total0", 0));
		assertEquals(13, game.dealedDecks[3]._cards.size());
		assertEquals(2, prefs().getInt("statTotal00", 0));
		Locale.setDefault(Locale.US);
	}

	static List<String> position(HeartsActivity game) {
		List<String> all = new ArrayList<>();
		for (SolitaireDeckRef deck : game._allDecks) {
			StringBuilder s = new StringBuilder();
			for (SolitaireCardRef c : deck._cards)
				s.append(c._suit).append('/').append(c._value).append(' ');
			all.add(s.toString());
		}
		return all;
	}

	@Test
	public void leavingAndStartingAgainRestoresThePosition() {
		settings();
		ActivityController<HeartsActivity> first = Robolectric.buildActivity(HeartsActivity.class).setup();
		HeartsActivity game = first.get();
		while (game.dealedDecks == null || game.dealedDecks[3]._cards.size() < 13)
			Games.idle(100);
		Games.idle(3000);
		playTrick(game);
		List<String> before = position(game);
		int leader = game.turnStartDeck;
		first.pause().stop();
		assertTrue(game.getFileStreamPath("hearts_gameState").exists());
		assertTrue(game.getFileStreamPath("hearts_undo").exists());

		HeartsActivity again = Robolectric.buildActivity(HeartsActivity.class).setup().get();
		while (again.dealedDecks == null || again.dealedDecks[3]._cards.isEmpty())
			Games.idle(100);
		Games.idle(3000);
		assertEquals(12, again.dealedDecks[3]._cards.size());
		assertEquals(before, position(again));
		assertEquals(leader, again.turnStartDeck);
	}
}
