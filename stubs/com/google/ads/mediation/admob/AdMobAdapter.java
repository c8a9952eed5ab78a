// Stand-in for the Google Mobile Ads SDK, which needs Google Play services and Google's ad servers
// (not to be had here): an ad loads and, when shown, opens and closes.
package com.google.ads.mediation.admob;

/** Names the AdMob network for AdRequest.Builder.addNetworkExtrasBundle. */
public class AdMobAdapter {
}
