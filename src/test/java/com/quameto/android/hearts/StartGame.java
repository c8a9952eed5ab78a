/*
 * Starts a game, draws the whole window into a bitmap, and writes the hand out in words. The two
 * arrays also serve the other tests for naming cards: VALUES[_value] followed by the "CDHS" letter
 * of _suit.
 */
package com.quameto.android.hearts;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command, not a test: launches HeartsActivity under CardGameApplication,
 * waits for the first deal, saves a screenshot to target/start.png and prints the human's hand.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartGame {
	/**
	 * Indexed by _value, from 0 for the ace to 12 for the king.
	 */
	static final String[] VALUES = {"A", "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K"};
	/**
	 * Indexed by _suit in the same order as "CDHS".
	 */
	static final String[] SUITS = {"clubs", "diamonds", "hearts", "spades"};

	@Test
	public void start() throws Exception {
		HeartsActivity game = Games.start();

		View root = game.getWindow().getDecorView();
		// The bitmap matches the decor view's size; the NATIVE graphics mode is what gives draw
		// real pixels.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File file = new File("target/start.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file);
		StringBuilder hand = new StringBuilder("Your hand:");
		for (SolitaireCardRef card : game.dealedDecks[3]._cards)
			hand.append(' ').append(VALUES[card._value]).append(" of ").append(SUITS[card._suit]).append(',');
		// Drops the trailing comma.
		System.out.println(hand.substring(0, hand.length() - 1));
	}
}
