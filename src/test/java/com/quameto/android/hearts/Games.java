package com.quameto.android.hearts;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.security.Permission;
import java.util.concurrent.TimeUnit;

/**
 * Test helpers: start the game as the launcher does and let the main looper's clock run.
 */
final class Games {
	private Games() {}

	/** Launches HeartsActivity and runs the looper until the human holds the first deal. */
	static HeartsActivity start() {
		HeartsActivity game = Robolectric.buildActivity(HeartsActivity.class).setup().get();
		for (int i = 0; i < 100 && (game.dealedDecks == null || game.dealedDecks[3]._cards.size() < 13); i++)
			idle(100);
		idle(3000);
		return game;
	}

	/** Runs the main looper for this many milliseconds of its clock. */
	static void idle(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	/** Makes System.exit throw SecurityException("exit " + status); the caller restores the old manager. */
	static void trapExit() {
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
	}
}
