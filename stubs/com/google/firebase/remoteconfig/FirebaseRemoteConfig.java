// Stand-in for Firebase, which needs Google Play services and Google's servers (not to be had here):
// the fetch fails for want of a server, so getString answers the defaults.
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
	private static FirebaseRemoteConfig instance;
	private final Map<String, String> defaults = new HashMap<>();
	private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

	public static FirebaseRemoteConfig getInstance() {
		if (instance == null) instance = new FirebaseRemoteConfig();
		return instance;
	}

	public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
		this.settings = settings;
	}

	public FirebaseRemoteConfigInfo getInfo() {
		return () -> settings;
	}

	/** Reads {@code <defaultsMap><entry><key>..</key><value>..</value></entry></defaultsMap>}. */
	public void setDefaults(int resourceId) {
		XmlResourceParser xml = FirebaseApp.getInstance().getApplicationContext().getResources().getXml(resourceId);
		try {
			String tag = null, key = null;
			for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
				if (event == XmlPullParser.START_TAG) {
					tag = xml.getName();
				} else if (event == XmlPullParser.END_TAG) {
					tag = null;
				} else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
					key = xml.getText();
				} else if (event == XmlPullParser.TEXT && "value".equals(tag)) {
					defaults.put(key, xml.getText());
				}
			}
		} catch (XmlPullParserException | IOException e) {
			Log.e("FirebaseRemoteConfig", "Encountered an error while parsing the defaults XML file.", e);
		} finally {
			xml.close();
		}
	}

	/** There is no server to fetch from: the task fails. */
	public Task<Void> fetch(long cacheExpirationSeconds) {
		return new Task<Void>() {
			@Override
			public boolean isSuccessful() {
				return false;
			}
		};
	}

	/** Nothing was fetched, so nothing is activated. */
	public boolean activateFetched() {
		return false;
	}

	public String getString(String key) {
		String value = defaults.get(key);
		return value != null ? value : "";
	}
}
