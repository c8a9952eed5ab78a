/*
 * Adapts a MoPub interstitial to the common adapter calls, taking the ad key from the ration's
 * alternatives when one fits the screen. The constructor starts MoPub SDK initialization, and on
 * that path the interstitial is created in initAd only once the SDK listener reports completion.
 * Until then, preload(), show() and isAdLoaded() return false. Load, show, click, failure and
 * dismissal callbacks report to the caller, and a failure or dismissal asks it to preload the next
 * ad.
 */
package com.adwhirl.adapters;

import android.app.Activity;
import android.os.Build;

import com.adwhirl.InterstitialAdManager;
import com.adwhirl.obj.Ration;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

public final class MoPubInterstitialAdapter extends InterstitialAdapter implements MoPubInterstitial.InterstitialAdListener {

	public static final String TAG = "MoPubIntersitial";
	private MoPubInterstitial interstitialAd;
	private InterstitialAdManager _caller;
	boolean adLoaded;
	private boolean isShowing;
	/**
	 * Set true once SDK initialization finishes and reset by destroy(). A new instance starts with
	 * it false, so its constructor takes the initializeSdk branch.
	 */
	private boolean inited = false;

	public MoPubInterstitialAdapter(Activity a, Ration r, InterstitialAdManager caller) {
	    _caller = caller;
	    String key = r.key;
	    //Get suitable key
		String suitableKey = getSuitableKey(a, r);
	    if (suitableKey != null) {
	        key = suitableKey;
	    }
	    
		_type = r.type;
		adLoaded = false;
	    if (!inited) {
	    	MoPub.initializeSdk(a, new SdkConfiguration.Builder("AD_UNIT_ID").build(), initSdkListener(a, key));
	    } else {
	    	initAd(a, key);
	    }
	}
	
	private SdkInitializationListener initSdkListener(final Activity a, final String key) {
        return new SdkInitializationListener() {
            @Override
            public void onInitializationFinished() {
            	// On this path the interstitial is created only after the SDK is ready, so calls
            	// made before this point find it null.
            	initAd(a,key);
            	inited = true;
            }
        };
	}	

	@Override
	public void initAd(Activity a, String key) {
        AdapterLog.d(TAG, "initIAD"); 
        // Without a key no interstitial is created, which leaves the adapter inert.
        if (key == null) {
        	AdapterLog.e(TAG, "Key is missing");
        	return;
        }
        if (interstitialAd == null) {
        	interstitialAd = new MoPubInterstitial(a, key);
        }
        interstitialAd.setInterstitialAdListener(this);
	}

	@Override
	public boolean show() {
		if (interstitialAd == null) {
			AdapterLog.e(TAG, "IAD is null");
			return false;
		}
		if (interstitialAd.isReady()) {
			try {
				interstitialAd.show();
			} catch (Exception e) {
				AdapterLog.e(TAG, "IAD internal error");
				e.printStackTrace();
				adLoaded = false;
				return false;
			}
			adLoaded = false;
			return true;
		}
		AdapterLog.e(TAG, "IAD not ready");
		return false;
	}

	@Override
	public boolean isAdLoaded() {
		if (interstitialAd == null) {
			AdapterLog.e(TAG, "IAD is null");
			return false;
		}
		return interstitialAd.isReady();
	}

	@Override
	public boolean preload() {
		AdapterLog.d(TAG, "preloadIAD");
		if (interstitialAd == null) {
			AdapterLog.e(TAG, "IAD is null");
			return false;
		}
		// Loading is refused below Android API 16 (Jelly Bean).
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			AdapterLog.e(TAG, "OS version too old");
			return false;
		}
		if (isShowing) {
			AdapterLog.e(TAG, "IAD is showing");
			return false;
		}
		if (adLoaded) {
			AdapterLog.e(TAG, "IAD already loaded");
			return false;
		}
		try {
			interstitialAd.load();
		} catch (Exception e) {
			// The exception is only printed, and preload() returns false.
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	@Override
	public void onInterstitialLoaded(MoPubInterstitial interstitial) {
		adLoaded = true;
		AdapterLog.d(TAG, "IAD loaded");
	}

	@Override
	public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
		AdapterLog.e(TAG, String.format("IAD onError: %s", errorCode.toString()));
		// Clearing adLoaded lets a later preload() request a new ad after the failure.
		adLoaded = false;
		_caller.reportFail(_type);
		_caller.preloadNextAD();
	}

	@Override
	public void onInterstitialShown(MoPubInterstitial interstitial) {
		isShowing = true;
		_caller.reportShow(_type);
		AdapterLog.d(TAG, "IAD displayed");
	}

	@Override
	public void onInterstitialClicked(
			MoPubInterstitial interstitial) {
		_caller.reportClick(_type);
		AdapterLog.d(TAG, "IAD clicked");
	}

	@Override
	public void onInterstitialDismissed(MoPubInterstitial interstitial) {
		AdapterLog.d(TAG, "IAD closed");
		// isShowing is cleared before the caller is notified, so the preload the caller triggers
		// next is not rejected as still showing.
		isShowing = false;
        _caller.reportSuccess();
        _caller.preloadNextAD();
	}

	@Override
	public void destroy() {
		if(interstitialAd != null) {
			interstitialAd.destroy();
		}
		interstitialAd = null;
		inited = false;
	}
}
