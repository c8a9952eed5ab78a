// Stand-in for the MoPub SDK, which needs the network's servers (not to be had here): the SDK
// initializes, an ad loads and, when shown, is shown and dismissed.
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class MoPubInterstitial {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private InterstitialAdListener listener;
	private boolean ready;

	public interface InterstitialAdListener {
		void onInterstitialLoaded(MoPubInterstitial interstitial);

		void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

		void onInterstitialShown(MoPubInterstitial interstitial);

		void onInterstitialClicked(MoPubInterstitial interstitial);

		void onInterstitialDismissed(MoPubInterstitial interstitial);
	}

	public MoPubInterstitial(Activity activity, String adUnitId) {
	}

	public void setInterstitialAdListener(InterstitialAdListener interstitialAdListener) {
		listener = interstitialAdListener;
	}

	public void load() {
		handler.post(() -> {
			ready = true;
			listener.onInterstitialLoaded(this);
		});
	}

	public boolean isReady() {
		return ready;
	}

	/** Shows a loaded ad once: it is shown, then the user dismisses it. */
	public boolean show() {
		if (!ready) return false;
		ready = false;
		handler.post(() -> listener.onInterstitialShown(this));
		handler.post(() -> listener.onInterstitialDismissed(this));
		return true;
	}

	/** Drops the loaded ad and the callbacks still on their way. */
	public void destroy() {
		ready = false;
		handler.removeCallbacksAndMessages(null);
	}
}
