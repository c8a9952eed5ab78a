package com.quameto.android.hearts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ActivityThread;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.adwhirl.AdWhirlManager;
import com.adwhirl.InterstitialAdManager;
import com.adwhirl.util.AdWhirlUtil;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.igcmobile.android.hearts.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.ref.WeakReference;
import java.util.zip.ZipFile;

/**
 * The free build (D.PAID false before CardGameApplication.onCreate) with its
 * consent screen, interstitial ads, analytics, remote config, app config and error log.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FreeBuildTest {

	/** Sets the statics of the app, its ad singletons and the stand-ins back to those of a fresh process. */
	static void resetStatics() {
		D.PAID = D.GDPR_FIREBASE_RESTRICTION = !BuildConfig.IsAdware;
		D.GDPR_REQUEST_NEED = false;
		CardGameActivity.interstitialAdReceiver = null;
		InterstitialADEventReceiver.activityId = -1;
		AdWhirlManager.GDPR_FIREBASE_RESTRICTION = AdWhirlManager.GDPR_PERSONAL_AD_RESTRICTION
				= AdWhirlManager.GDPR_PERSONAL_AD_RESTRICTION_BY_CONFIG = AdWhirlUtil.DEBUG = false;
		ReflectionHelpers.setStaticField(InterstitialADEventReceiver.class, "instance", null);
		ReflectionHelpers.setStaticField(InterstitialAdManager.class, "instance", null);
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
		ReflectionHelpers.setStaticField(FirebaseRemoteConfig.class, "instance", null);
		ReflectionHelpers.setStaticField(FirebaseApp.class, "instance", null);
	}

	@Before
	public void freeBuild() {
		resetStatics();
		D.PAID = D.GDPR_FIREBASE_RESTRICTION = false; // as BuildConfig.IsAdware true sets them
	}

	@After
	public void paidBuild() {
		System.setSecurityManager(null);
		resetStatics();
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The first start asks for consent; personalised goes on, any other answer opens the store and ends. */
	@Test
	public void consent() {
		Games.start();
		Intent privacy = shadowOf(app()).getNextStartedActivity();
		assertEquals(PrivacyActivity.class.getName(), privacy.getComponent().getClassName());
		assertTrue(D.GDPR_REQUEST_NEED);

		PrivacyActivity screen = Robolectric.buildActivity(PrivacyActivity.class, privacy).setup().get();
		Games.idle(100);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // Personalized ads
		Games.idle(100);
		assertTrue(screen.isFinishing());
		assertFalse(D.GDPR_REQUEST_NEED || D.GDPR_FIREBASE_RESTRICTION);
		assertNull(shadowOf(screen).getNextStartedActivity());

		screen = Robolectric.buildActivity(PrivacyActivity.class, privacy).setup().get();
		Games.idle(100);
		Games.trapExit();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // Non-personalized ads
		String exit = null;
		try {
			Games.idle(100);
		} catch (SecurityException e) {
			exit = e.getMessage();
		}
		assertEquals("exit 0", exit);
		assertTrue(D.GDPR_REQUEST_NEED && D.GDPR_FIREBASE_RESTRICTION);
		Intent store = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getDataString().endsWith("id=com.igcmobile.android.hearts"));
	}

	/**
	 * Back in the app, the stored hint's Facebook ad shows; at the end of the deal the next ad
	 * shows with the music halved, the volume comes back and the score table follows the closed ad.
	 */
	@Test
	public void interstitialAds() {
		PreferenceManager.getDefaultSharedPreferences(app()).edit()
				.putBoolean("touchControl", true).putString("exchangeType", "2").commit();
		// the hint is read when the config loaded in onCreate reaches InterstitialAdManager
		app().getSharedPreferences("hearts_adwhirl", Context.MODE_PRIVATE).edit().putInt("IADHint", 22).commit();
		AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0);
		HeartsActivity game = Games.start();
		shadowOf(app()).getNextStartedActivity(); // the privacy screen
		AdWhirlUtil.DEBUG = true; // logs the adapters' steps; the next ad preloads 10 s after one shows
		Games.idle(10000);
		Instrumentation user = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
		user.callActivityOnPause(game); // leaves the app and comes back
		user.callActivityOnResume(game);
		Games.idle(100);
		String log = ShadowLog.getLogsForTag("AdWhirl SDK").toString();
		assertTrue(log, log.contains("Next Ration Type by HINT:22") && log.contains("FBIntersitial: IAD closed"));

		ReflectionHelpers.setField(InterstitialAdManager.getInstance(), "lastShowTime", 0L); // the mute minute has passed
		while (!game.dealedDecks[3]._cards.isEmpty())
			DealEndTest.playTrick(game);
		int lowest = 10;
		Intent scores = null;
		for (int i = 0; i < 10000 && scores == null; i++) {
			shadowOf(game.getMainLooper()).runOneTask();
			lowest = Math.min(lowest, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
			scores = shadowOf(game).getNextStartedActivity();
		}
		assertEquals(ScoreTableV2.class.getName(), scores.getComponent().getClassName());
		assertEquals(5, lowest);
		assertEquals(10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(3, ShadowLog.getLogsForTag("AdWhirl SDK").toString().split("IAD closed").length);
	}

	/** A stored config that turns interstitial ads off ends the deal in the score table, then the next deal. */
	@Test
	public void adsOffByConfig() {
		DealEndTest.settings();
		String config = app().getString(R.string.rawConfig)
				.replace("\"interstitial_ads_enabled\":true", "\"interstitial_ads_enabled\":false");
		app().getSharedPreferences("hearts_adwhirl", Context.MODE_PRIVATE).edit().putString("config", config).commit();
		CardGameApplication.adWhirlManager = new AdWhirlManager(new WeakReference<>(app()), app().getString(D.PROFILE));
		HeartsActivity game = Games.start();
		shadowOf(app()).getNextStartedActivity(); // the privacy screen
		assertFalse(CardGameActivity.interstitialAdReceiver.interstitialConfig.interstitialAdsEnabled);
		DealEndTest.playDeal(game);
		Intent scores = shadowOf(game).getNextStartedActivity();
		assertEquals(ScoreTableV2.class.getName(), scores.getComponent().getClassName());
		shadowOf(game).receiveResult(scores, Activity.RESULT_CANCELED, null);
		Games.idle(3000);
		assertEquals(13, game.dealedDecks[3]._cards.size());
	}

	/** Starts the game, answers the privacy screen with personalised ads and lets the first ad preload. */
	static HeartsActivity startWithConsent() {
		HeartsActivity game = Games.start();
		Robolectric.buildActivity(PrivacyActivity.class, shadowOf(app()).getNextStartedActivity()).setup();
		Games.idle(100);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Games.idle(11000);
		return game;
	}

	/** After consent a new game is logged; remote config admob_personalized_ads 1 makes AdMob ask for npa=1. */
	@Test
	public void analyticsAndRemoteConfig() {
		ReflectionHelpers.setStaticField(FirebaseRemoteConfig.class, "instance", new FirebaseRemoteConfig() {
			@Override
			public String getString(String key) {
				return "admob_personalized_ads".equals(key) ? "1" : "";
			}
		});
		app().getSharedPreferences("hearts_adwhirl", Context.MODE_PRIVATE).edit().putInt("IADHint", 1).commit();
		HeartsActivity game = startWithConsent();
		CustomMenuItem newGame = new CustomMenuItem();
		newGame.setId(0);
		game.MenuItemSelectedEvent(newGame);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Games.idle(1000);
		assertTrue(ShadowLog.getLogsForTag("FA").toString().contains("select_content Bundle[{item_name=New Game"));
		assertTrue(ShadowLog.getLogsForTag("Ads").toString().contains("Loading AdRequest Bundle[{npa=1}]"));
	}

	/**
	 * The stored config's application JSON replaces the defaults and reaches the game and the
	 * ad receiver, also when it changes.
	 */
	@Test
	public void appConfig() {
		HeartsActivity game = startWithConsent();
		CardAppConfig config = CardGameApplication.getAppConfig();
		InterstitialADEventReceiver receiver = CardGameActivity.interstitialAdReceiver;
		assertEquals(1, config.interstitialAdsConfig.mutePeriodTime); // defaults: 2
		assertEquals(5, config.localNotificationsConfig.daysOfInactivity); // defaults: 7
		assertEquals(1, receiver.interstitialAdManager.mutePeriod);

		SharedPreferences prefs = AdWhirlManager.getPrefs();
		prefs.edit().putString("config", prefs.getString("config", null).replace("\"mute_period\":1", "\"mute_period\":3")
				.replace("\"DaysOfInactivity\":5", "\"DaysOfInactivity\":9")).commit();
		CardGameApplication.adWhirlManager = new AdWhirlManager(new WeakReference<>(app()), app().getString(D.PROFILE));
		Games.idle(100);
		assertEquals(3, receiver.interstitialAdManager.mutePeriod);
		assertSame(config.interstitialAdsConfig, receiver.interstitialConfig);
		CardAppConfig.LocalNotificationsConfig shown = ReflectionHelpers.getField(game, "localNotificationsConfig");
		assertEquals(9, shown.daysOfInactivity);
	}

	/** Menu item 7 writes and zips the log and opens a mail with the zip. */
	@Test
	public void errorLog() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		HeartsActivity game = Games.start();
		shadowOf(app()).getNextStartedActivity(); // the privacy screen
		CustomMenuItem sendLog = new CustomMenuItem();
		sendLog.setId(7);
		game.MenuItemSelectedEvent(sendLog);
		Intent mail = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("com.igcmobile.android.hearts V1.0 "));
		Uri zip = mail.getParcelableExtra(Intent.EXTRA_STREAM);
		try (ZipFile file = new ZipFile(zip.getPath())) {
			assertNotNull(file.getEntry("alllogs.txt"));
		}
	}

	/**
	 * InterstitialADEventReceiver: an ad every period-th event, none in the mute time after a shown
	 * ad (events still count), none with period 0; an event that shows nothing reports closed at once.
	 */
	@Test
	public void adPeriodAndMuteTime() {
		app().getSharedPreferences("hearts_adwhirl", Context.MODE_PRIVATE).edit().putInt("IADHint", 24).commit();
		startWithConsent();
		AdWhirlUtil.DEBUG = true; // next preload after 10 s
		InterstitialADEventReceiver receiver = CardGameActivity.interstitialAdReceiver;
		int[] closed = {0};
		receiver.interstitialAdManager.setOnADClosedListener(() -> closed[0]++);
		StringBuilder shown = new StringBuilder();
		for (int event = 1; event <= 6; event++) {
			if (event == 4) Games.idle(11000); // the next ad is loaded; the mute minute (real time) runs on
			if (event == 5) // the mute minute has passed
				ReflectionHelpers.setField(receiver.interstitialAdManager, "lastShowTime", System.currentTimeMillis() - 61000);
			receiver.interstitialConfig.onNewGamePeriod = event == 5 ? 0 : 2;
			int before = closed[0];
			receiver.onNewGame();
			shown.append(closed[0] == before ? 'S' : '-');
			Games.idle(100);
			assertEquals(before + 1, closed[0]);
		}
		assertEquals("-S---S", shown.toString());
		assertTrue(ShadowLog.getLogsForTag("AdWhirl SDK").toString().contains("MoPubIntersitial: IAD displayed"));
	}
}
