package com.adwhirl.adapters;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;

import com.adwhirl.InterstitialAdManager;
import com.adwhirl.obj.Ration;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for network-specific interstitial adapters. Its own
 * implementations act as a fake adapter that only logs errors.
 */
public abstract class InterstitialAdapter {	
	public static final String TAG = "InterstitialFakeAdapter";
	protected int _type;
	
	/**
	 * Constructor of the fake adapter; only logs an error.
	 */
	public InterstitialAdapter(Activity a, Ration r, InterstitialAdManager caller) {
	    AdapterLog.e(TAG, "Attempting to init fake adapter");
	}
	
	public InterstitialAdapter() {
		// -1 means no ration type; subclasses overwrite _type from Ration.type.
		_type = -1;
	}
	
	public void initAd(Activity a, String key) {
	    AdapterLog.e(TAG, "Calling initAD() of fake adapter");
	}

	public boolean show() {
	    AdapterLog.e(TAG, "Calling show() of fake adapter");
		return false;
	}
	
	public boolean isAdLoaded() {
	    AdapterLog.e(TAG, "Calling isAdLoaded() of fake adapter");
		return false;
	}
	
	public boolean preload() {
	    AdapterLog.e(TAG, "Calling preload() of fake adapter");
		return false;
	}

	/**
	 * @return The type of this adapter
	 */
	public int getType() {
		return _type;
	}
	
	/**
	 * Calculate suitable AD keys if there is
	 * @return String of suitable AD key, or null if not available
	 */
	public String getSuitableKey(Activity a, Ration r) {
	    DisplayMetrics displayMetrics = new DisplayMetrics();
	    a.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
	    int curX, curY, prevX, prevY;
	    curX = displayMetrics.heightPixels;
	    curY = displayMetrics.widthPixels;
	    // Only orientation is taken from these values, and all four are reset to 0 before the
	    // scan. A square screen counts as landscape, and so does a square alternative.
	    boolean findPortraitAD = curX > curY;
	    curX = curY = prevX = prevY = 0;

	    if (r.alternatives == null || r.alternatives.length() == 0) {
	        return null;
	    }
        String suitableKey = null;
        
		for (int i = 0; i < r.alternatives.length(); ++i) { 
			try {
				JSONObject obj = r.alternatives.getJSONObject(i);
				curX = obj.getInt("width");
				curY = obj.getInt("height");
				boolean isPortrait = curY > curX;
				
				// Entries are compared with the last accepted size, not the largest seen, so a
				// smaller fitting entry after a larger one is skipped.
				if (findPortraitAD == isPortrait &&			// do not mixup portrait and landscape AD
				        prevX <=  curX && curX <= displayMetrics.widthPixels && 	// must fit the screen width
				        prevY <=  curY && curY <= displayMetrics.heightPixels) {	// must fit the screen height
					// Candidate at least as large as the previous one that still fits the screen
					suitableKey = obj.getString("key");

					Log.d(TAG, String.format("Calculating suitable key: ScreenWidth=%d, ScreenHeight=%d, alernativesWidth=%d, alternativesHieght=%d, curWidth=%d, curHeight=%d, key=%s", 
							displayMetrics.heightPixels, displayMetrics.widthPixels, obj.getInt("width"), obj.getInt("height"), curX, curY, suitableKey));
					prevX = curX;
					prevY = curY;
				}
			} catch (JSONException e) {
				Log.e(TAG, "JSONException in parsing ration.alternatives JSON.", e);
				// A malformed entry ends the scan and returns the key picked so far, which may be
				// null.
				return suitableKey;
			} 
		}
	    return suitableKey;
	}

	/**
	 * Do any destruction necessary for this adapter.
	 */
	public void destroy() {		
	}
}
