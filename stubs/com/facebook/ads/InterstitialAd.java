// Stand-in for the Facebook Audience Network SDK, which needs the network's servers (not to be had
// here): an ad loads and, when shown, is displayed and dismissed.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private InterstitialAdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context, String placementId) {
	}

	public void setAdListener(InterstitialAdListener adListener) {
		listener = adListener;
	}

	public void loadAd() {
		handler.post(() -> {
			loaded = true;
			listener.onAdLoaded(this);
		});
	}

	public boolean isAdLoaded() {
		return loaded;
	}

	/** Shows a loaded ad once: it is displayed, then the user dismisses it. */
	public boolean show() {
		if (!loaded) return false;
		loaded = false;
		handler.post(() -> listener.onInterstitialDisplayed(this));
		handler.post(() -> listener.onInterstitialDismissed(this));
		return true;
	}

	/** Drops the loaded ad and the callbacks still on their way. */
	@Override
	public void destroy() {
		loaded = false;
		handler.removeCallbacksAndMessages(null);
	}
}
