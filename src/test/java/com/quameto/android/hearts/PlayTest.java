/*
 * Plays the game the way a user does, by sending touch events to HeartsActivity under Robolectric
 * and pressing its Pass button, then checking the seats' cards, the table and the hints. The
 * static helpers are shared with PlayRulesTest: card finds a card by a short name, hint reads and
 * clears the latest toast, touchCard turns a drag or tap into MotionEvents, and held and
 * assertPassed compare every seat's cards before and after a pass. Because hint resets the toast
 * record, tests call it once to discard old hints before the action whose hint they check.
 */
package com.quameto.android.hearts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.igcmobile.android.hearts.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Start, passing three cards and playing tricks, played by touching the game screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class PlayTest {

	/** The card named like "10H" or "QS" (value, then C, D, H or S), wherever it lies. */
	static SolitaireCardRef card(HeartsActivity g, String name) {
		// The value is the index of the name minus its last letter in StartGame.VALUES, so "10H"
		// gives index 9 and "QS" index 11; an unknown value gives -1, matches no card and ends in
		// the AssertionError below.
		int v = Arrays.asList(StartGame.VALUES).indexOf(name.substring(0, name.length() - 1));
		// The suit index follows "CDHS", so C is 0 and S is 3.
		int s = "CDHS".indexOf(name.charAt(name.length() - 1));
		// The array is copied into an ArrayList because the list from Arrays.asList cannot grow,
		// and adding baseDeck to it would throw.
		List<SolitaireDeckRef> decks = new ArrayList<>(Arrays.asList(g._allDecks));
		decks.add(g.baseDeck);
		for (SolitaireDeckRef d : decks)
			for (SolitaireCardRef c : d._cards)
				if (c._suit == s && c._value == v)
					return c;
		// The failure message is the name that was asked for, so a mistyped card is easy to spot.
		throw new AssertionError(name);
	}

	/** The text of the hint shown since the last call, or null. */
	static String hint() {
		Toast t = ShadowToast.getLatestToast();
		// Resetting means the next call sees only toasts shown after this one.
		ShadowToast.reset();
		return t == null ? null : ((TextView) t.getView().findViewById(R.id.hint_text)).getText().toString();
	}

	static void touch(HeartsActivity g, long down, int action, float x, float y) {
		// Every event of one gesture shares the same down time, which is what ties a move or up
		// event to its down event.
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		g.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Puts a finger on the card's uncovered top left corner and lifts it there, or over the table. */
	static void touchCard(HeartsActivity g, SolitaireCardRef c, boolean toTable) {
		// Window coordinates of the card and of the main layout; the table centre constants are
		// taken relative to the layout, so its offset is added to them.
		int[] at = new int[2], layer = new int[2];
		c._imageView.getLocationInWindow(at);
		g.mainLayout.getLocationInWindow(layer);
		// A point 5 and 10 pixels in from the card's top left lies on the part left uncovered,
		// because the human's cards fan out from left to right.
		float x = at[0] + 5, y = at[1] + 10;
		float tx = toTable ? layer[0] + CardGameActivity.tableCenterX : x, ty = toTable ? layer[1] + CardGameActivity.tableCenterY : y;
		long down = SystemClock.uptimeMillis();
		touch(g, down, MotionEvent.ACTION_DOWN, x, y);
		if (toTable) {
			// The finger passes a midway point before it reaches the table, so the gesture reads
			// as a drag and not a jump.
			touch(g, down, MotionEvent.ACTION_MOVE, (x + tx) / 2, (y + ty) / 2);
			touch(g, down, MotionEvent.ACTION_MOVE, tx, ty);
		}
		// For a tap the finger lifts at the same point it went down.
		touch(g, down, MotionEvent.ACTION_UP, tx, ty);
		// Idles so that whatever the touch started has run before the caller checks the result.
		Games.idle(300);
	}

	/** Each seat's cards, in hand and on the table. */
	static List<Set<SolitaireCardRef>> held(HeartsActivity g) {
		List<Set<SolitaireCardRef>> seats = new ArrayList<>();
		for (int i = 0; i < 4; i++) {
			// Cards already played to the table still count as the seat's own, so a pass can be
			// checked after the first card is led.
			Set<SolitaireCardRef> s = new HashSet<>(g.dealedDecks[i]._cards);
			s.addAll(g.tableDecks[i]._cards);
			seats.add(s);
		}
		return seats;
	}

	/** The human and seat `to` traded three cards, the other two bots too, and the two of clubs leads. */
	static void assertPassed(HeartsActivity g, List<Set<SolitaireCardRef>> before, int to) {
		List<Set<SolitaireCardRef>> after = held(g);
		// a and b are the two bot seats other than to; seats 0, 1 and 2 add up to 3, so b = 3 - to
		// - a. For example to = 1 gives a = 0 and b = 2, and to = 0 gives a = 1 and b = 2.
		int a = to == 0 ? 1 : 0, b = 3 - to - a;
		for (int[] pair : new int[][] {{3, to}, {a, b}})
			for (int k = 0; k < 2; k++) {
				int x = pair[k], y = pair[1 - k];
				// Each direction is checked: what x no longer holds must be exactly three cards,
				// and it must equal what y newly holds. Checking both ways proves a swap and not a
				// one-way move.
				Set<SolitaireCardRef> lost = new HashSet<>(before.get(x)), gained = new HashSet<>(after.get(y));
				lost.removeAll(after.get(x));
				gained.removeAll(before.get(y));
				assertEquals("seat " + x + " to " + y, 3, lost.size());
				assertEquals("seat " + x + " to " + y, lost, gained);
			}
		assertTwoOfClubsLeads(g);
	}

	static void assertTwoOfClubsLeads(HeartsActivity g) {
		SolitaireCardRef two = card(g, "2C");
		// Seat 3 when the human still holds the two of clubs, otherwise the table place it lies
		// on; a card in a bot's hand gives -1.
		int holder = two._deckRef == g.dealedDecks[3] ? 3 : Arrays.asList(g.tableDecks).indexOf(two._deckRef);
		assertEquals(holder, g.turnStartDeck);
		assertEquals(View.GONE, g.passButton.getVisibility());
	}

	@Test
	public void startShowsTheTableAndTheDeal() {
		HeartsActivity g = Games.start();

		int[][] seats = {{R.id.west_player, R.id.west_name, R.id.west_scores}, {R.id.north_player, R.id.north_name, R.id.north_scores},
				{R.id.east_player, R.id.east_name, R.id.east_scores}, {R.id.player, R.id.player_name, R.id.player_scores}};
		String[] names = {"West", "North", "East", "You"};
		for (int i = 0; i < 4; i++) {
			assertEquals(View.VISIBLE, g.findViewById(seats[i][0]).getVisibility());
			assertEquals(names[i], ((TextView) g.findViewById(seats[i][1])).getText().toString());
			assertEquals("0", ((TextView) g.findViewById(seats[i][2])).getText().toString());
		}
		// suit * 13 + value is a distinct number from 0 to 51 for each card, so 52 distinct
		// numbers across four 13-card hands means a full deck with no card twice.
		Set<Integer> all = new HashSet<>();
		for (SolitaireDeckRef d : g.dealedDecks) {
			assertEquals(13, d._cards.size());
			for (SolitaireCardRef c : d._cards)
				all.add(c._suit * 13 + c._value);
		}
		assertEquals(52, all.size());
		SolitaireCardRef prev = null;
		for (SolitaireCardRef c : g.dealedDecks[3]._cards) {
			assertTrue(c._isFacedUp);
			assertEquals(CardGameActivity.playerCardsY, c._imageView._params.y);
			if (prev != null) {
				// The human's hand is sorted by rising sorting weight and laid out left to right
				// on one row.
				assertTrue(prev._sortingWeight < c._sortingWeight);
				assertTrue(prev._imageView._params.x < c._imageView._params.x);
			}
			prev = c;
		}
		// The last card must fit inside the screen width.
		assertTrue(prev._imageView._params.x + CardGameActivity.CARD_WIDTH <= CardGameActivity.SCREEN_WIDTH);
		assertEquals(g.getString(R.string.hint_pass), hint());
		assertEquals(View.GONE, g.passButton.getVisibility());
		// The left edge of the slot image's source rectangle picks the arrow: 2 * CARD_WIDTH is
		// west, passTo 0, matching (to + 2) * CARD_WIDTH in PlayRulesTest.
		for (SolitaireDeckRef slot : g.exchangeDecks) // the arrow to west
			assertEquals(2 * CardGameActivity.CARD_WIDTH, slot._attributeImage._srcRect.left);
	}

	@Test
	public void dragThreeCardsThenPass() {
		HeartsActivity g = Games.start();
		List<Set<SolitaireCardRef>> before = held(g);
		Set<SolitaireCardRef> chosen = new HashSet<>();
		for (int i = 0; i < 3; i++) {
			assertEquals(View.GONE, g.passButton.getVisibility());
			// Index 4 is read again on each pass because the hand shrinks by one card after each
			// drag (13, then 12, then 11), so it names a different card each time.
			SolitaireCardRef c = g.dealedDecks[3]._cards.get(4);
			chosen.add(c);
			touchCard(g, c, true);
			assertEquals(12 - i, g.dealedDecks[3]._cards.size());
		}
		for (SolitaireDeckRef slot : g.exchangeDecks)
			assertTrue(chosen.contains(slot.getTopCard()));
		assertEquals(View.VISIBLE, g.passButton.getVisibility());

		g.passButton.performClick();
		Games.idle(3000);
		// By default the first deal passes to west, seat 0.
		assertTrue(held(g).get(0).containsAll(chosen));
		assertPassed(g, before, 0);
	}

	@Test
	public void playTricksByDragThenByTap() {
		HeartsActivity g = Games.start();
		// Pass setting "2" means no pass, so play begins as soon as the new deal is in.
		PreferenceManager.getDefaultSharedPreferences(g).edit().putString("exchangeType", "2").commit();
		g.random.setSeed(5); // a deal where east holds the two of clubs and the human clubs and diamonds
		g.dealSavedCards(false, false); // what New game does
		Games.idle(3000);
		assertEquals(2, g.turnStartDeck);
		assertEquals(card(g, "2C"), g.tableDecks[2].getTopCard());
		hint();

		SolitaireCardRef wrong = card(g, "3D");
		touchCard(g, wrong, true);
		// A card of the wrong suit dropped on the table is refused, stays in the hand and shows
		// the follow-suit hint.
		assertEquals(g.getString(R.string.hint_suit), hint());
		assertEquals(g.dealedDecks[3], wrong._deckRef);

		touchCard(g, card(g, "3C"), true);
		int winner = 0;
		for (int i = 0; i < 4; i++) {
			SolitaireCardRef c = g.tableDecks[i].getTopCard();
			assertEquals(0, c._suit); // everybody follows clubs
			// The trick goes to the highest _realValue among the clubs played, and the result is
			// checked against the game's own choice below.
			if (c._realValue > g.tableDecks[winner].getTopCard()._realValue)
				winner = i;
		}
		assertEquals(g.tableDecks[3], card(g, "3C")._deckRef);

		touchCard(g, card(g, "3C"), false); // a touch clears the trick
		Games.idle(100);
		assertEquals(4, g.homeDecks[winner]._cards.size());
		for (SolitaireDeckRef d : g.tableDecks)
			assertNull(d.getTopCard());
		assertEquals(winner, g.turnStartDeck);
		g.onPause(); // leaving the app before the next turn starts, then coming back
		g.onResume();
		Games.idle(1000);
		// Bots play only from the winner up to east before it is the human's turn, so seats below
		// the winner stay empty. With winner 1, west has 0 cards and north and east have 1 each;
		// if the human won, all three are empty.
		for (int i = 0; i < 3; i++) // the winner leads, bots up to east follow
			assertEquals(i >= winner ? 1 : 0, g.tableDecks[i]._cards.size());

		// With touch control on (Options, then back to the table) a tap plays the card.
		PreferenceManager.getDefaultSharedPreferences(g).edit().putBoolean("touchControl", true).commit();
		// The preference is read only when updatePreferences runs, as it does when the player
		// returns from Options.
		g.updatePreferences();
		// Picks the human's last card of the led suit, or the first card if the human has none of
		// that suit.
		SolitaireCardRef follow = g.dealedDecks[3]._cards.get(0);
		for (SolitaireCardRef c : g.dealedDecks[3]._cards)
			if (c._suit == g.tableDecks[winner].getTopCard()._suit)
				follow = c;
		touchCard(g, follow, false);
		assertEquals(g.tableDecks[3], follow._deckRef);
		for (SolitaireDeckRef d : g.tableDecks)
			assertEquals(1, d._cards.size());
	}
}
