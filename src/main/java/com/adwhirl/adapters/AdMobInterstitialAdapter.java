/*
 * Wraps a Google Mobile Ads interstitial so the interstitial manager can preload, query and show
 * it through the common adapter calls. The constructor stores the ration type and caller, then
 * registers a listener that reports clicks, shows, successes and failures back to the caller.
 * preload() builds and sends an ad request, and show() displays the ad once the SDK reports it
 * loaded. Closing the ad or failing to load it asks the caller to preload the next ad.
 */
package com.adwhirl.adapters;

import android.app.Activity;
import android.os.Bundle;

import com.adwhirl.AdWhirlManager;
import com.adwhirl.InterstitialAdManager;
import com.adwhirl.obj.Ration;
import com.adwhirl.util.AdWhirlUtil;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public final class AdMobInterstitialAdapter extends InterstitialAdapter {
	public static final String TAG = "AdMobIntersitial";
	/**
	 * Created once and reused by initAd; after destroy() sets it to null, show, isAdLoaded and
	 * preload all return false.
	 */
	private InterstitialAd mInterstitialAd;
	private InterstitialAdManager _caller;
	/**
	 * True from show() until onAdClosed; while it is set, preload() refuses to request a new ad.
	 */
	private boolean isShowing;

	public AdMobInterstitialAdapter(Activity a, Ration r,
			InterstitialAdManager caller) {
		// _type and _caller are set before initAd registers the listener that reads them.
		_type = r.type;
		_caller = caller;
		initAd(a, r.key);
	}
	
	@Override
	public void initAd(Activity a, String key) {
        AdapterLog.d(TAG, "initIAD"); 
        if (mInterstitialAd == null) {
            mInterstitialAd = new InterstitialAd(a);
        }
        mInterstitialAd.setAdUnitId(key);
        mInterstitialAd.setAdListener(new AdListener() {
  		  @Override
  		  public void onAdLeftApplication() {
  		    _caller.reportClick(_type);
  		    AdapterLog.d(TAG, "IAD clicked");
  		  }
  		  @Override
  		  public void onAdClosed() {
  			AdapterLog.d(TAG, "IAD closed");
  			isShowing = false;
  	        _caller.reportSuccess();
  	        // After a close, as after a failed load, the caller is asked to preload again.
  	        _caller.preloadNextAD();                
  		  }
  		  @Override
  		  public void onAdFailedToLoad(int error) {
  			AdapterLog.e(TAG, "IAD filed to load: " + error);
  			_caller.reportFail(_type);
  			_caller.preloadNextAD();
  		  }		  
  		  @Override
  		  public void onAdLoaded() {
  			AdapterLog.d(TAG, "IAD loaded");
  		  }
  		  @Override
  		  public void onAdOpened() {
  			_caller.reportShow(_type);
  			AdapterLog.d(TAG, "IAD opened");
  		  }
  	    });
	}

	@Override
	public boolean show() {
		if (mInterstitialAd == null) {
			AdapterLog.e(TAG, "AdmobIAD is null");
			return false;
		}

		if (mInterstitialAd.isLoaded()) {
			isShowing = true;
			mInterstitialAd.show();
			return true;
		}
		
		return false;
	}

	@Override
	public boolean isAdLoaded() {
		if (mInterstitialAd == null) {
			AdapterLog.e(TAG, "AdmobIAD is null");
			return false;
		}
		
		return mInterstitialAd.isLoaded();
	}

	@Override
	public boolean preload() {
		AdapterLog.d(TAG, "preloadIAD");
		if (mInterstitialAd == null) {
			AdapterLog.e(TAG, "AdmobIAD is null");
			return false;
		}
		
		if (isShowing) {
			AdapterLog.e(TAG, "AdmobIAD is showing");
			return false;
		}
		
		Bundle bundle = new Bundle();
		// Request non-personalized ads when GDPR restrictions apply
		if (AdWhirlManager.GDPR_PERSONAL_AD_RESTRICTION || AdWhirlManager.GDPR_PERSONAL_AD_RESTRICTION_BY_CONFIG) {
			bundle.putString("npa", "1");
		}
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
				.addNetworkExtrasBundle(AdMobAdapter.class, bundle)
				.build();
		try {
			mInterstitialAd.loadAd(adRequest);
		} catch (Exception e) {
			AdapterLog.e(TAG, "AdmobIAD internal error");
			e.printStackTrace();
			return false;
		} catch (NoClassDefFoundError e) {
			AdapterLog.e(TAG, "Critical error on Admob Interstitial AD load");
			AdWhirlUtil.showCriticalAlert(_caller.getActivity(), e);
			return false;
		}
		return true;
	}

	@Override
	public void destroy() {
		if (mInterstitialAd == null) {
			return;
		}
		mInterstitialAd.setAdListener(null);
		mInterstitialAd = null;
	}

}
