/*
 * Holds the weighted list of ad rations for one placement format and picks which ration to serve
 * next. The constructor parses the rations JSON into a sorted list while summing weights, then
 * loads a provider hint stored in shared preferences under the format's key, and uses the JSON
 * hint only when none is stored. getRation chooses by hint type or by a weighted random draw, and
 * leaves the rollover iterator just past the chosen ration. setHint writes through to preferences.
 */
package com.adwhirl;

import android.content.SharedPreferences;
import android.util.Log;

import com.adwhirl.adapters.AdapterLog;
import com.adwhirl.obj.Ration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AdPlacementInfo {
	private final String TAG = "AdPlacementInfo";

	private int _format;
	/**
	 * Maps format 1 or 2 to its preference key; any other format yields a null key.
	 */
	static final Map<Integer, String> prefsNames;

	static {
		prefsNames = new HashMap<Integer, String>() {{
			put(1, "BannerHint");
			put(2, "IADHint");
		}};
	}

	private int totalWeight = 0;
	private List<Ration> rationsList = new ArrayList<Ration>();
    private Iterator<Ration> rollovers;

    private Ration lastRation;
    private int hint = -1;

	AdPlacementInfo(int format, JSONArray rations, JSONObject hint) {
		parseRationsJson(rations);
		// _format must be set before parseHint runs, because setHint reads it to pick the key.
		_format = format;
		// A stored value of -1 (the default) means no hint has been saved.
		this.hint =  AdWhirlManager.getPrefs().getInt(prefsNames.get(_format),-1);
		if (this.hint < 0) parseHint(hint);
	}

	private void parseRationsJson (JSONArray json) {
		// Returning here skips resetRollover, so rollovers stays unset and totalWeight stays 0.
		if (json == null || json.length() == 0) return;

		totalWeight = 0;
		try {
			for (int i = 0; i < json.length(); i++) {
				JSONObject rationJson = json.getJSONObject(i);
				if (rationJson == null) continue;

				Ration ration = new Ration();

				ration.nid = rationJson.getString("nid");
				ration.type = rationJson.getInt("type");
				ration.name = rationJson.getString("nname");
				ration.weight = rationJson.getInt("weight");
				ration.priority = rationJson.getInt("priority");
				ration.key = rationJson.getString("key");

				if(rationJson.has("alternatives")) {
					ration.alternatives = rationJson.getJSONArray("alternatives");
				}

				totalWeight += ration.weight;
				rationsList.add(ration);
			}
		} catch (JSONException e) {
			Log.e("AdWhirl SDK", "JSONException in parsing config.rations JSON. This may or may not be fatal.", e);
		}

		Collections.sort(rationsList);
		resetRollover();
	}

	public List<Ration> getRationsList() {
		return rationsList;
	}

	public Ration getRation(int type) {
		if (rationsList == null) return null;
		for(Ration ration : rationsList){
			if (type == ration.type) {
				lastRation = ration;
				try {
					AdapterLog.d("AdWhirl SDK", "Next Ration Type by HINT:" + lastRation.type + " " + lastRation.name);
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				return ration;
			}
		}
		// With no ration of the hinted type, this falls back to a weighted random pick.
		return getRation();
	}

	public Ration getRation() {
		if (rationsList == null) return null;
		Random random = new Random();
		double r;
		try{
			// Example: with weights 50, 30 and 20, totalWeight is 100; for r = 62.5 the running
			// sum goes 50, then 80, which is at least r, so the second ration is chosen.
			r = random.nextDouble()*totalWeight;
		} catch (Exception e){
			e.printStackTrace();
			return null;
		}
		double s = 0.0;
		AdapterLog.d("AdWhirl SDK", "Dart is <" + r + "> of <" + totalWeight + ">");
        Ration res = null;
		for (Ration ration : rationsList) {
			res = ration;
			s += ration.weight;
			// If the list is empty, res stays null.
			if (s >= r) break;
		}
		lastRation = res;
		// Continue rolling over from the ration after the chosen one
        Iterator<Ration> iterator = rationsList.iterator();
        while (iterator.hasNext()) {
            // Matches by identity; when res is null nothing matches and rollovers is left as it
            // was.
            if (iterator.next() == res) {
                rollovers = iterator;
                break;
            }
        }
		try {
			AdapterLog.d("AdWhirl SDK", "Next Ration Type by RANDOM:" + res.type + " " + res.name);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return res;
	}

	public void resetRollover() {
		rollovers = rationsList.iterator();
	}

	public void parseHint(JSONObject hint) {
		if(hint == null) return;

		try {
			if(!hint.has("providerId")) {
				AdapterLog.d(TAG, "No providerID in hint");
				return;
			}
			int providerId = hint.getInt("providerId");
			// Provider ids outside 1 to 24 are ignored.
			if(providerId  < 1 || providerId  > 24) {
				AdapterLog.d(TAG, "Unknown provider in hint");
				return;
			}
			setHint(providerId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getHint() {
		return this.hint;
	}

	/**
	 * Updates the field at once; apply persists it in the background.
	 */
	public void setHint(int hint) {
		SharedPreferences.Editor edit = AdWhirlManager.getPrefs().edit();
		this.hint = hint;
		edit.putInt(prefsNames.get(_format), this.hint);
		edit.apply();
	}

	/**
	 * Stores -1, which the constructor reads as no saved hint.
	 */
	public void clearHint() { setHint(-1); }
}
