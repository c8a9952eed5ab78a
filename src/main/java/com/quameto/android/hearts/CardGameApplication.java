package com.quameto.android.hearts;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.adwhirl.AdWhirlManager;
import com.adwhirl.InterstitialAdManager;
import com.adwhirl.util.AdWhirlUtil;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.lang.ref.WeakReference;

/**
 * Holds the ad manager and settings as process-wide statics, so any activity or service can reach
 * them once onCreate has run.
 */
public class CardGameApplication extends Application {
	static public AdWhirlManager adWhirlManager;
	static public CardAppConfig appConfig;
	
	/** A shared application context. Allows to use the context for different
	 * methods that need it without passing it as a parameter. */
	private static Context context;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		AdWhirlUtil.DEBUG = false; // switch on/off AdWhirl debug logging
		
		//get AppConfig object ready to use
		appConfig = new CardAppConfig(this.getApplicationContext());
		appConfig.loadDefaultValues();
		
		//get AdWhirlManager object ready to use
		String appProfile = getString(D.PROFILE);
		adWhirlManager = new AdWhirlManager(new WeakReference<Context>(getApplicationContext()),appProfile);
		
		// Must be set before initConsent, because the consent callbacks read this field.
		context = getApplicationContext();
		
		// Check "consent" only in the free version
		if (!D.PAID) {
			initConsent();
		}

		InterstitialAdManager im = InterstitialAdManager.getInstance(adWhirlManager, "Interstitial",getApplicationContext());
		im.pause();
	}

	/**
	 * Requests the user's consent status and opens the privacy screen when consent is still needed
	 */
	private void initConsent() {
		ConsentInformation consentInformation = ConsentInformation.getInstance(context);
		String[] publisherIds = {"pub-0000000000000000"};
		consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
			@Override
			public void onConsentInfoUpdated(ConsentStatus consentStatus) {
				// User's consent status successfully updated
				if (!ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown()) {
					D.GDPR_REQUEST_NEED = false;
					D.GDPR_FIREBASE_RESTRICTION = false;
					return;
				}

				if (consentStatus == ConsentStatus.PERSONALIZED) {
					D.GDPR_REQUEST_NEED = false;
					D.GDPR_FIREBASE_RESTRICTION = false;
				} else if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
					D.GDPR_FIREBASE_RESTRICTION = true;
					D.GDPR_REQUEST_NEED = true;
				} else {
					D.GDPR_FIREBASE_RESTRICTION = true;
					D.GDPR_REQUEST_NEED = true;
				}

				if (!D.GDPR_REQUEST_NEED) return;

				Intent intent = new Intent(context, PrivacyActivity.class);
				// NEW_TASK is required because this starts an activity from the Application
				// context, not from an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}

			@Override
			public void onFailedToUpdateConsentInfo(String errorDescription) {
				// User's consent status failed to update
				Log.e("CardApp", "FailedToUpdateConsentInfo: " + errorDescription);
				// On failure the privacy screen is not shown; GDPR_FIREBASE_RESTRICTION keeps its
				// previous value.
				D.GDPR_REQUEST_NEED = false;
			}
		});
	}

	/**
	 * Returns an application context.
	 *
	 * @return the application context
	 */
	public static Context getAppContext() {
		return context;
	}
	
	/**
	 * Returns AdWhirlManager (used to work with Ads) object for usage by other different Activities and Services of the Application
	 * 
	 * @return	AdWhirlManager - manager object
	 */
	static public AdWhirlManager getAdWhirlManager(){
		// Null until onCreate has run, so callers must check the result.
		if (adWhirlManager == null){
			//Something goes wrong in application initialization
			Log.e("CardApp", "getAdWhirlManager: manager is not available ");
			return null;
		}
		else{
		return adWhirlManager;
		}
	}
	
	/**
	 * Returns CardAppConfig object (used to get access to user settings) for usage by other different Activities and Services of the Application
	 * 
	 * @return	CardAppConfig - configuration object
	 */
	static public CardAppConfig getAppConfig(){
		if (appConfig == null){
			//Something goes wrong in application initialization
			Log.e("CardApp", "getAppConfig: config is not available ");
			return null;
		}
		else{
		return appConfig;
		}
	}
	

}
