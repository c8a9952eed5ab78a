package com.adwhirl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.adwhirl.adapters.AdapterLog;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the AdWhirl config stored under "config" in the preferences file named by the app id:
 * {"placements":[{"name":..., "format":2, "rations":[{"nid", "type", "nname", "weight",
 * "priority", "key", optional "alternatives"}], optional "hint":{"providerId":...}}],
 * "application":{"interstitial_ads":{...}, "LocalNotifications":{...}, "CardGameActivity":{...}}}
 */
public class AdWhirlManager {
	private static final String TAG = "AdWhirlManager";

	public static String keyAdWhirl;
	public static boolean GDPR_FIREBASE_RESTRICTION;
	public static boolean GDPR_PERSONAL_AD_RESTRICTION;
	public static boolean GDPR_PERSONAL_AD_RESTRICTION_BY_CONFIG;

	private static WeakReference<Context> _context;
	private JSONObject config;

	/**
	 * Loads the stored config at once, so placements can be asked for right away. The change
	 * broadcast is posted on the main looper, so it reaches the receivers registered during the
	 * rest of Application.onCreate.
	 */
	public AdWhirlManager(WeakReference<Context> context, String appId) {
		_context = context;
		keyAdWhirl = appId;
		String json = getPrefs().getString("config", null);
		if (json == null) return;
		try {
			config = new JSONObject(json);
		} catch (JSONException e) {
			AdapterLog.e(TAG, "Stored config is not valid JSON", e);
			return;
		}
		final Context appContext = context.get();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("com.quameto.adwhirl.config.changed"));
			}
		});
	}

	/**
	 * @return the application JSON of the config as text, or null if there is none
	 */
	public String getApplicationConfigJSON() {
		JSONObject app = config == null ? null : config.optJSONObject("application");
		return app == null ? null : app.toString();
	}

	/**
	 * The placement with this name and format; without one, a placement with no rations.
	 */
	AdPlacementInfo adPlacementInfo(String name, int format) {
		JSONArray placements = config == null ? null : config.optJSONArray("placements");
		for (int i = 0; placements != null && i < placements.length(); i++) {
			JSONObject p = placements.optJSONObject(i);
			if (p != null && name.equals(p.optString("name")) && p.optInt("format") == format) {
				return new AdPlacementInfo(format, p.optJSONArray("rations"), p.optJSONObject("hint"));
			}
		}
		return new AdPlacementInfo(format, null, null);
	}

	public static SharedPreferences getPrefs() {
		return _context.get().getSharedPreferences(keyAdWhirl, Context.MODE_PRIVATE);
	}

	/**
	 * Halves the music volume while an ad shows. The volume before ("sysVolume") and the one set
	 * ("adVolume") are kept for CardGameActivity.restoreSoundVolume.
	 */
	public static void setSoundVolumeForAds(WeakReference<Activity> activity) {
		Activity a = activity.get();
		if (a == null) return;
		AudioManager am = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
		int sysVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		am.setStreamVolume(AudioManager.STREAM_MUSIC, sysVolume / 2, 0);
		getPrefs().edit()
			.putInt("sysVolume", sysVolume)
			.putInt("adVolume", am.getStreamVolume(AudioManager.STREAM_MUSIC))
			.apply();
	}
}
