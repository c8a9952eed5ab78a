// Stand-in for the Google Mobile Ads SDK, which needs Google Play services and Google's ad servers
// (not to be had here): an ad loads and, when shown, opens and closes.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {
	private final Bundle extras;

	private AdRequest(Bundle extras) {
		this.extras = extras;
	}

	/** Names the network extras, e.g. npa=1 for non-personalized ads, as InterstitialAd logs them. */
	@Override
	public String toString() {
		return "AdRequest " + extras;
	}

	public static class Builder {
		private final Bundle extras = new Bundle();

		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
			extras.putAll(networkExtras);
			return this;
		}

		public AdRequest build() {
			return new AdRequest(extras);
		}
	}
}
