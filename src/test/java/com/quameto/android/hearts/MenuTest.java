/*
 * Robolectric tests that open the Hearts game's own menu by the MENU key, the on-screen menu
 * button and a long press on the table, then check what each item leads to. Those results are the
 * score table, a confirmed new deal that wipes stored scores, the statistics table split by rule
 * variant, and an exit that writes the saved position before the process ends. Static helpers
 * reach the private menu by reflection, click items by caption and flatten a screen's texts into
 * one list, and other test classes reuse them. Sound checks read the SoundPool shadow behind the
 * sound manager's handler, idling that handler's own looper before each check.
 */
package com.quameto.android.hearts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.igcmobile.android.hearts.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The game's menu, the statistics it opens and the sounds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MenuTest {
	/**
	 * Captured when each test instance is built; restore puts it back after every test because
	 * Games.trapExit replaces it to turn System.exit into an exception.
	 */
	private final SecurityManager security = System.getSecurityManager();

	@After
	public void restore() {
		System.setSecurityManager(security);
	}

	/**
	 * The menu field is private, so it is read by reflection; the return type is inferred from the
	 * caller.
	 */
	static CustomMenu menu(CardGameActivity game) {
		return ReflectionHelpers.getField(game, "mMenu");
	}

	/** Clicks the item with this caption in the shown menu. */
	static void pick(CardGameActivity game, int caption) {
		ArrayList<View> found = new ArrayList<>();
		// Collects every view in the shown menu whose text contains the caption; get(0) throws
		// when nothing matches, which fails the test, so the menu must already be showing.
		menu(game).mView.findViewsWithText(found, game.getString(caption), View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	/** Opens the menu with the MENU key, picks an item and answers the activity it starts. */
	static Intent open(CardGameActivity game, int caption) {
		// Sent through dispatchKeyEvent so the activity's own key handling shows the menu, which
		// pick then searches.
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		pick(game, caption);
		// The intent of the activity the item started, taken off the shadow's queue; later calls
		// see only activities started after it.
		return shadowOf(game).getNextStartedActivity();
	}

	/**
	 * Depth-first walk that appends TextView texts in child order, so the list follows layout
	 * order; returning out lets a caller build and print the list in one expression.
	 */
	static List<String> texts(View view, List<String> out) {
		if (view instanceof TextView)
			out.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), out);
		return out;
	}

	/**
	 * One "suit value " token per card of deck 3, the human's hand that Games.start waits to reach
	 * 13 cards, so two deals can be compared as strings.
	 */
	static String hand(CardGameActivity game) {
		StringBuilder hand = new StringBuilder();
		for (SolitaireCardRef card : game.dealedDecks[3]._cards)
			hand.append(card._suit).append(card._value).append(' ');
		return hand.toString();
	}

	@Test
	public void menuByKeyButtonAndLongPress() {
		HeartsActivity game = Games.start();
		KeyEvent menuKey = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU);
		game.dispatchKeyEvent(menuKey);
		assertTrue(menu(game).isShowing());
		// The third item shows the menu's current time, so the expected caption is read from the
		// menu instead of being fixed.
		assertEquals("[New game, Scores, " + menu(game).getCurrentTime() + ", Options, Statistics, Exit]",
				texts(menu(game).mView, new ArrayList<>()).toString());
		game.dispatchKeyEvent(menuKey);
		assertFalse(menu(game).isShowing());

		// the menu button: Scores opens the score table
		View button = ReflectionHelpers.getField(game, "menu_button");
		// A lone ACTION_UP at (5, 5) on the button is enough to open the menu.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		assertTrue(menu(game).isShowing());
		pick(game, R.string.scores);
		assertEquals(ScoreTableV2.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		assertFalse(menu(game).isShowing());

		// a long press away from the cards: New game, once confirmed, deals afresh with the scores cleared
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(game);
		// Seeds one turn of stored scores so the new-game path can be shown to remove them.
		prefs.edit().putInt("Turns", 1).putInt("Score0Turn0", 5).putInt("Total0", 5).commit();
		String before = hand(game);
		long t = SystemClock.uptimeMillis();
		View screen = game.getWindow().getDecorView();
		// Down and up at the same point 1200 ms apart form the long press; (650, 300) on this
		// 800x480 landscape screen lies away from the cards.
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 650, 300, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, 650, 300, 0));
		assertTrue(menu(game).isShowing());
		pick(game, R.string.new_g);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(game.getString(R.string.ng_req), shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Games.idle(3000);
		// The assert fails if any one of the three seeded keys is left.
		assertFalse(prefs.contains("Total0") || prefs.contains("Score0Turn0") || prefs.contains("Turns"));
		assertNotEquals(before, hand(game));
		assertEquals(13, game.dealedDecks[3]._cards.size());

		// Exit saves the position and ends the process
		File state = game.getFileStreamPath("hearts_gameState");
		// Deleting first makes the file's later existence prove that Exit wrote it; true from
		// delete also shows that Games.start had already saved a position.
		assertTrue(state.delete());
		Games.trapExit();
		try {
			// fail() is reached only if Exit returns without calling System.exit; the trapped
			// exit's message carries status 0.
			open(game, R.string.exit);
			fail();
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		}
		assertTrue(state.exists());
	}

	@Test
	public void statisticsPerRuleVariant() {
		HeartsActivity game = Games.start(); // the first game counts under the standard rules
		// Seeded values show up as 7 and 3 on the last row, Omnibus with queen breaks hearts; the
		// Standard row's 1 played comes from the game Games.start began.
		PreferenceManager.getDefaultSharedPreferences(game).edit().putInt("statTotal11", 7).putInt("statWin11", 3).commit();
		Intent intent = open(game, R.string.statBut);
		StatisticTable table = Robolectric.buildActivity(StatisticTable.class, intent).setup().get();
		assertEquals("[, Played, Won, Standard, 1, 0, Queen breaks hearts, 0, 0, Omnibus, 0, 0, "
				+ "Omnibus, queen breaks hearts, 7, 3, OK]", texts(table.findViewById(android.R.id.content), new ArrayList<>()).toString());
	}

	@Test
	public void soundsUnlessOff() throws Exception {
		HeartsActivity game = Games.start();
		SoundManager.SoundHandler handler = SoundManager.getInstance().soundHandler;
		// The pool is a private field of the handler, read by reflection to get its shadow.
		ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(handler, "mSoundPool"));
		View card = game.dealedDecks[3]._cards.get(0)._imageView;
		int[] at = new int[2];
		card.getLocationInWindow(at);
		View screen = game.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		// Drags the first hand card 110 px upward, from 10 px below its top to 100 px above it,
		// and releases, which plays it.
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + 10, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, at[0] + 10, at[1] - 100, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, at[0] + 10, at[1] - 100, 0));
		Games.idle(2000);
		// Sounds go through the handler's own looper, so it is idled after the main looper has run
		// the moves.
		shadowOf(handler.getLooper()).idle();
		// Shuffle, pick-up and put-down sounds together show the deal and the played card were all
		// heard.
		for (int id : new int[] {R.raw.shuffle, R.raw.get_card, R.raw.put_card})
			assertTrue(pool.wasResourcePlayed(id));
		pool.clearPlayed();
		// Opening any menu item plays the tik sound.
		open(game, R.string.scores);
		shadowOf(handler.getLooper()).idle();
		assertTrue(pool.wasResourcePlayed(R.raw.tik));

		// sound off in the options: a tap is silent
		PreferenceManager.getDefaultSharedPreferences(game).edit().putBoolean("soundOn", false).commit();
		// Delivering the Options result makes the game reread soundOn before the next tap.
		shadowOf(game).receiveResult(open(game, R.string.options), Activity.RESULT_OK, null);
		shadowOf(handler.getLooper()).idle();
		pool.clearPlayed();
		open(game, R.string.scores);
		shadowOf(handler.getLooper()).idle();
		assertFalse(pool.wasResourcePlayed(R.raw.tik));

		// the screen made again while the old sound thread is still busy: the new thread plays
		Looper old = handler.getLooper();
		// Pausing the old looper keeps the old sound thread busy while cleanup and initSounds
		// build a new handler.
		shadowOf(old).pause();
		SoundManager.getInstance().cleanup();
		SoundManager.getInstance().initSounds(game);
		shadowOf(old).unPause();
		// Waits up to one second for the old thread to finish once its looper runs again.
		old.getThread().join(1000);
		handler = SoundManager.getInstance().soundHandler;
		SoundManager.getInstance().playSound(5);
		shadowOf(handler.getLooper()).idle();
		// The check uses the new handler's pool, so a sound sent to the old thread would not pass.
		assertTrue(shadowOf((SoundPool) ReflectionHelpers.getField(handler, "mSoundPool")).wasResourcePlayed(R.raw.tik));
	}
}
