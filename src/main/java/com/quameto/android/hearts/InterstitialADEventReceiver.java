package com.quameto.android.hearts;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.adwhirl.InterstitialAdManager;
import com.google.android.gms.ads.MobileAds;
import com.igcmobile.android.hearts.R;

import java.util.Locale;

/**
 * Class receives event on what moment Interstitial Ad can be shown.
 * 
 * activityId is unique identifier of activity what is using Interstitial AD.
 * It is set when the instance is bound to an activity.
 */
public class InterstitialADEventReceiver {
	private final String TAG = "IADEventReceiver";

	// Singleton object
	private static InterstitialADEventReceiver instance;
	
	// hashCode of activity what is responsible for showing ADs.
	// When another activity requests the instance, this value is changed to its own hashCode
	static int activityId = -1;

	InterstitialAdManager interstitialAdManager;

	CardAppConfig.InterstitialAdsConfig interstitialConfig;
	private int onStartCounter = 0;
	private int onNewGameCounter = 0;
	private int onWinGameCounter = 0;
	
    LocalBroadcastManager localBroadcastManager;

	/**
	 * Constructor, binds the receiver to the given activity
	 *
	 * @param activity activity showing the ADs; when null, nothing is initialized
	 */
	public InterstitialADEventReceiver(Activity activity) {
		if (activity == null){
            return;
		}
		updateInterstitialADEventReceiver(activity);
	}

	/**
	 * Returns the shared receiver. When an activity with a different hashCode asks for it, the
	 * receiver is rebound to that activity.
	 */
	public static InterstitialADEventReceiver getInstance(Activity activity) {
		if (instance == null){
			instance = new InterstitialADEventReceiver(activity);
		}
		else {
			// change interstitialAdManager and activityId - this is needed if second implementation of Hearts activity is in action.
			if (activity.hashCode() != activityId) {
				// Must come before the rebind, which registers configChangeReceiver again.
				instance.unregisterReceiver();
				instance.updateInterstitialADEventReceiver(activity);
			}
		}

		return instance;
	}

    private void unregisterReceiver() {
        // Nothing was registered when the receiver was first made without an activity.
        if (localBroadcastManager != null)
            localBroadcastManager.unregisterReceiver(configChangeReceiver);
    }

    private void updateInterstitialADEventReceiver(Activity activity) {
        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(activity, activity.getString(R.string.ADMOB_APP_ID));

	    localBroadcastManager = LocalBroadcastManager.getInstance(activity);
		localBroadcastManager.registerReceiver(configChangeReceiver,
				new IntentFilter("com.quameto.hearts.config.changed"));

        interstitialAdManager = InterstitialAdManager.getInstance();
        interstitialAdManager.setActivity(activity);
        interstitialAdManager.setRestrictions(false, false, false, false);

        // notify all that now this activity is working
        activityId = activity.hashCode();

        applyApplicationConfiguration();
    }

	/**
	 * Get essential variables for Interstitial Ads functioning from current configuration.
	 */
	public void	applyApplicationConfiguration(){
		CardAppConfig appConfig = CardGameApplication.getAppConfig();
		if (appConfig != null){
			interstitialConfig = appConfig.getInterstitialAdsConfig();
			// This is reapplied on every "com.quameto.hearts.config.changed" local broadcast.
			interstitialAdManager.mutePeriod = interstitialConfig.mutePeriodTime;
		}
		else{
            SolitaireLog.e(TAG, "applyApplicationConfiguration. Config is not available");
		}
	}

	/**
	 * interstitialConfig stays null if the app config was unavailable when last applied.
	 */
	private boolean isReady(){
		if (interstitialConfig == null){
			SolitaireLog.e(TAG, "Config not present.");
			return false;
		}
		if (!interstitialConfig.interstitialAdsEnabled){
			SolitaireLog.e(TAG, "AD disabled");
			return false;
		}
		return  true;
	}

	/**
	 * Check frequency condition and try to show Interstitial Ad
	 */
	public void onStartApp(){
		SolitaireLog.d(TAG, "onStartApp");
		if (!isReady()) {
			return;
		}
		onStartCounter = handleEvent(interstitialConfig.onStartAppPeriod, onStartCounter);
	}

	/**
	 * Check frequency condition and try to show Interstitial Ad
	 */
	public void onNewGame(){
		SolitaireLog.d(TAG, "onNewGame");
		if (!isReady()) {
			interstitialAdManager.adClosedListener.reportAdClosed();
			return;
		}
		onNewGameCounter = handleEvent(interstitialConfig.onNewGamePeriod, onNewGameCounter);
	}

	/**
	 * Counts one event and returns the new counter for the caller to store. Period 0 turns the
	 * event off. Otherwise an ad is tried on every period-th event outside the mute period.
	 * Example: with period 3, events 1 and 2 are skipped and event 3 tries the ad. Every path that
	 * shows nothing calls reportAdClosed.
	 */
	private int handleEvent(int period, int counter) {
		if (period == 0){
			// this event has AD disabled
            SolitaireLog.d(TAG, "Ad is disabled for this event");
			interstitialAdManager.adClosedListener.reportAdClosed();
			return counter;
		}

		// Events during the mute period still count. So the first event after it ends can show an
		// ad at once if the count has already reached the period.
		counter ++;

        long currentTime = System.currentTimeMillis();
		if (currentTime <= interstitialAdManager.getMuteEndsTime()){
            SolitaireLog.d(TAG, String.format(Locale.US, "Ad is not shown due to mute period, wait %d secs for next ad",
                    (interstitialAdManager.getMuteEndsTime() - currentTime) / 1000));
			interstitialAdManager.adClosedListener.reportAdClosed();
			return counter;
		}

		if (counter < period){
            SolitaireLog.d(TAG, String.format(Locale.US, "Ad is not shown due to frequency limit, counter is %d of %d", counter, period));
			interstitialAdManager.adClosedListener.reportAdClosed();
			return counter;
		}
		// frequency condition check passed, try to show AD
		if (interstitialAdManager.showInterstitialAd()){
			// AD was shown, reset counter and start new mute period
			counter = 0;
			// A new mute period starts only after an ad was actually shown.
			interstitialAdManager.renewMutePeriod();
		}
		else {
			// AD not shown, counter is kept
			interstitialAdManager.adClosedListener.reportAdClosed();
		}
		// Runs after every attempt, whether or not the ad was shown.
		interstitialAdManager.preloadNextAD();
		return counter;
	}

    public void updateConfiguration(){
        interstitialAdManager.updateConfiguration();
    }

    private BroadcastReceiver configChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            applyApplicationConfiguration();
        }
    };

    /**
     * Only the listener and the manager are released. The singleton instance and activityId keep
     * their values here.
     */
    public void destroy(boolean forceDestroy){
        localBroadcastManager.unregisterReceiver(configChangeReceiver);
        interstitialAdManager.destroy(forceDestroy);
    }
}
