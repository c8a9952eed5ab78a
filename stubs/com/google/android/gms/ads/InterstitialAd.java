// Stand-in for the Google Mobile Ads SDK, which needs Google Play services and Google's ad servers
// (not to be had here): an ad loads and, when shown, opens and closes.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	/** A null listener stops the callbacks still on their way. */
	public void setAdListener(AdListener adListener) {
		listener = adListener;
	}

	/** Writes the request to the log, then loads. */
	public void loadAd(AdRequest request) {
		Log.i("Ads", "Loading " + request);
		handler.post(() -> {
			loaded = true;
			if (listener != null) listener.onAdLoaded();
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	/** Shows a loaded ad once: it opens, then the user closes it. */
	public void show() {
		if (!loaded) return;
		loaded = false;
		handler.post(() -> {
			if (listener != null) listener.onAdOpened();
		});
		handler.post(() -> {
			if (listener != null) listener.onAdClosed();
		});
	}
}
