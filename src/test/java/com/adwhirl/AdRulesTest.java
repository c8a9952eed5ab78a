package com.adwhirl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adwhirl.util.MyHandler;
import com.quameto.android.hearts.CardGameApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The rules the interstitial ads rest on: AdPlacementInfo's weighted pick and hint, MyHandler's
 * pause and resume.
 */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {

	/** The stored config's rations (AdMob 60, Facebook 30, MoPub 10) are picked by weight, or by a hint. */
	@Test
	public void weightedPickAndHint() throws Exception {
		AdWhirlManager manager = CardGameApplication.getAdWhirlManager();
		AdPlacementInfo placement = manager.adPlacementInfo("Interstitial", 2);
		int[] picks = new int[25];
		for (int i = 0; i < 10000; i++) picks[placement.getRation().type]++;
		assertEquals(6000, picks[1], 300);
		assertEquals(3000, picks[22], 300);
		assertEquals(1000, picks[24], 300);
		assertEquals(-1, placement.getHint());

		JSONObject facebook = new JSONObject("{\"providerId\":22}");
		JSONObject mopub = new JSONObject("{\"providerId\":24}");
		assertEquals(-1, new AdPlacementInfo(2, null, new JSONObject("{\"providerId\":25}")).getHint());
		AdPlacementInfo hinted = new AdPlacementInfo(2, null, facebook);
		assertEquals(22, hinted.getHint());
		assertEquals(22, new AdPlacementInfo(2, null, mopub).getHint()); // the stored hint comes first
		assertEquals(-1, new AdPlacementInfo(1, null, null).getHint()); // kept per format
		hinted.clearHint();
		assertEquals(24, new AdPlacementInfo(2, null, mopub).getHint());

		assertEquals(24, placement.getRation(24).type);
		int type = placement.getRation(5).type; // no such ration: picked by weight
		assertTrue(type == 1 || type == 22 || type == 24);
	}

	/** A paused MyHandler holds its tasks; resumed, they run in order, as late as the pause lasted. */
	@Test
	public void pauseAndResume() {
		MyHandler handler = new MyHandler();
		StringBuilder runs = new StringBuilder();
		handler.postDelayed(() -> runs.append('a'), 1000);
		handler.postDelayed(() -> runs.append('b'), 1500);
		idle(400);
		handler.pause();
		idle(1000);
		handler.pause(); // ignored: already paused
		idle(1000);
		assertEquals("", runs.toString());
		handler.resume(); // paused 2000 ms: a is due in 600 ms, b in 1100 ms
		handler.resume(); // ignored: not paused
		idle(550);
		assertEquals("", runs.toString());
		idle(100);
		assertEquals("a", runs.toString());
		idle(500);
		assertEquals("ab", runs.toString());
	}

	private static void idle(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}
}
