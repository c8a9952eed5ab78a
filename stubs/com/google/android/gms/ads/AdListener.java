// Stand-in for the Google Mobile Ads SDK, which needs Google Play services and Google's ad servers
// (not to be had here): an ad loads and, when shown, opens and closes.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLeftApplication() {
	}

	public void onAdClosed() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdLoaded() {
	}

	public void onAdOpened() {
	}
}
