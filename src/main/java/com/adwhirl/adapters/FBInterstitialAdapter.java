/*
 * Adapts a Facebook Audience Network interstitial to the common adapter calls, acting as its own
 * listener. adLoaded is set by onAdLoaded and cleared when the ad is shown or dismissed, and
 * isShowing blocks preloading while the ad is on screen. On dismissal the used ad is destroyed and
 * a fresh one is built with the stored key. The caller is then told of the success and asked to
 * preload the next ad.
 */
package com.adwhirl.adapters;

import android.app.Activity;

import com.adwhirl.InterstitialAdManager;
import com.adwhirl.obj.Ration;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public final class FBInterstitialAdapter extends InterstitialAdapter implements
		InterstitialAdListener {

	public static final String TAG = "FBIntersitial";
	private InterstitialAd interstitialAd;
	private InterstitialAdManager _caller;
	private String _key;
	/**
	 * Set by onAdLoaded; show() and isAdLoaded() treat the ad as loaded when either this flag or
	 * the SDK says so, and preload() skips a new request while it is set.
	 */
	boolean adLoaded;
	private boolean isShowing;


	public FBInterstitialAdapter(Activity a, Ration r,
			InterstitialAdManager caller) {
		
		initAd(a, r.key);
		_type = r.type;
		_caller = caller;
		// The key is kept so onInterstitialDismissed can rebuild the ad after destroying the one
		// that was shown.
		_key = r.key;
		adLoaded = false;
	}

	@Override
	public void initAd(Activity a, String key) {
        AdapterLog.d(TAG, "initIAD"); 
        if (interstitialAd == null) {
    		interstitialAd = new InterstitialAd(a, key);
        }
        interstitialAd.setAdListener(this);
	}
	
	@Override
	public void onAdClicked(Ad ad) {
	    _caller.reportClick(_type);
	    AdapterLog.d(TAG, "IAD clicked");
	}

	@Override
	public void onLoggingImpression(Ad ad) {
	}

	@Override
	public void onError(Ad ad, AdError error) {
		AdapterLog.e(TAG, String.format("IAD onError: %s", error.getErrorMessage()));
		_caller.reportFail(_type);
		_caller.preloadNextAD();
	}

	@Override
	public void onAdLoaded(Ad ad) {
		adLoaded = true;
		AdapterLog.d(TAG, "IAD loaded");
	}

	@Override
	public void onInterstitialDisplayed(Ad ad) {
		isShowing = true;
		_caller.reportShow(_type);
		AdapterLog.d(TAG, "IAD displayed");
	}

	@Override
	public void onInterstitialDismissed(Ad ad) {
		AdapterLog.d(TAG, "IAD closed");
		isShowing = false;
		adLoaded = false;
		// adLoaded is cleared before preloadNextAD, so the next preload() passes its adLoaded
		// check. A destroyed ad cannot load again, so a new one takes its place.
		ad.destroy();
		interstitialAd = null;
		initAd(_caller.getActivity(), _key);
        _caller.reportSuccess();
        _caller.preloadNextAD();
	}

	@Override
	public boolean show() {
		if (interstitialAd == null) {
			AdapterLog.e(TAG, "FB_IAD is null");
			return false;
		}

		if (interstitialAd.isAdLoaded() || adLoaded) {
			try {
				interstitialAd.show();
			} catch (Exception e) {
				AdapterLog.e(TAG, "FB_IAD internal error");
				e.printStackTrace();
				adLoaded = false;
				return false;
			}
			// Clearing the flag after a show keeps the same ad from being reported as loaded
			// again.
			adLoaded = false;
			return true;
		}
		return false;
	}

	@Override
	public boolean isAdLoaded() {
		if (interstitialAd == null) {
			AdapterLog.e(TAG, "FB_IAD is null");
			return false;
		}
		return interstitialAd.isAdLoaded() | adLoaded;
	}

	@Override
	public boolean preload() {
		AdapterLog.d(TAG, "preloadIAD");
		if (interstitialAd == null) {
			AdapterLog.e(TAG, "FB_IAD is null");
			return false;
		}
		if (isShowing) {
			AdapterLog.e(TAG, "FB_IAD is showing");
			return false;
		}
		if (adLoaded) {
			AdapterLog.e(TAG, "FB_IAD already loaded");
			return false;
		}
		try {
			// Load errors surface later through onError, which reports the failure and asks the
			// caller to preload again.
			interstitialAd.loadAd();
		} catch (Exception e) {
			AdapterLog.e(TAG, "FB_IAD exception InterstitialAd cannot be loaded while being displayed.");
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	public void destroy() {
		if(interstitialAd != null) {
			interstitialAd.destroy();
		}
		interstitialAd = null;
	}
}
