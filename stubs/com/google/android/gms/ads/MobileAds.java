// Stand-in for the Google Mobile Ads SDK, which needs Google Play services and Google's ad servers
// (not to be had here): an ad loads and, when shown, opens and closes.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
	/** Nothing to start: the stand-in serves its ads without a server. */
	public static void initialize(Context context, String applicationCode) {
	}
}
