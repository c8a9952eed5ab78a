package com.adwhirl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;

import com.adwhirl.util.MyHandler;
import com.quameto.android.hearts.CardGameApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The rules the interstitial ads rest on: AdPlacementInfo's weighted pick and hint, MyHandler's
 * pause and resume, InterstitialAdManager's config change and the Optimizer's answer.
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

	/** A config change destroys the adapters; with none for the next pick, the destroyed one is not kept and an ad loads. */
	@Test
	public void configChange() {
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = AdWhirlManager.getPrefs(); // MoPub becomes a network this build has no adapter for
		prefs.edit().putString("config", prefs.getString("config", null).replace("\"type\":24", "\"type\":9"))
				.putInt("IADHint", 22).commit();
		InterstitialAdManager ads = new InterstitialAdManager(
				new AdWhirlManager(new WeakReference<>(app), AdWhirlManager.keyAdWhirl), "Interstitial", app);
		ads.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
		idle(1000); // the Facebook ad is loaded
		prefs.edit().putInt("IADHint", 9).commit();
		new AdWhirlManager(new WeakReference<>(app), AdWhirlManager.keyAdWhirl); // sends the config change
		idle(120000);
		assertTrue(ads.showInterstitialAd());
	}

	/** A report the optimizer server cannot answer (there is none here) reaches the listener once. */
	@Test
	public void optimizerAnswersOnce() throws Exception {
		Optimizer optimizer = new Optimizer(RuntimeEnvironment.getApplication(), "Interstitial", 2);
		List<Thread> answers = Collections.synchronizedList(new ArrayList<>());
		optimizer.setOnReadyListener(result -> answers.add(Thread.currentThread()));
		optimizer.send(Optimizer.TYPE_SHOW, 22);
		for (int i = 0; i < 300 && answers.isEmpty(); i++) Thread.sleep(100);
		answers.get(0).join(30000);
		assertEquals(1, answers.size());
	}

	private static void idle(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}
}
