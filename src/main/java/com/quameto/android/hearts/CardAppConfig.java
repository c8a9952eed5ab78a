/*
 * Holds three remotely tunable settings groups: interstitial ad periods, local notification rules
 * and the banner switch for the game screen. loadDefaultValues seeds the stored ad network config
 * and fills all three groups from built-in values. loadConfigValues then replaces each group whose
 * key appears in the JSON from the AdWhirl manager. The constructor registers a local receiver, so
 * each ad config change triggers a reload followed by this app's own config-changed broadcast.
 */
package com.quameto.android.hearts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.adwhirl.AdWhirlManager;
import com.igcmobile.android.hearts.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CardAppConfig {
	// Card App config.
	public InterstitialAdsConfig 		interstitialAdsConfig;
	public LocalNotificationsConfig 	localNotificationsConfig;
	public CardGameActivityConfig		cardGameActivityConfig;
	// Context.
	private Context context;

	  /**
	   * The reload runs first, so listeners of the rebroadcast read the new values.
	   */
	  private BroadcastReceiver configChangeReceiver = new BroadcastReceiver() {		  
		  @Override 
		  public void onReceive(Context context, Intent intent) {
			  loadConfigValues();
			  broadcastConfigChange(context);
		  }
	  };

	public CardAppConfig(Context ctx) {
	    context = ctx;
		LocalBroadcastManager.getInstance(context).registerReceiver(configChangeReceiver,
			      new IntentFilter("com.quameto.adwhirl.config.changed"));	        
	}

	public InterstitialAdsConfig getInterstitialAdsConfig() {
		return interstitialAdsConfig;
	}
	
	public LocalNotificationsConfig getLocalNotificationsConfig() {
		return localNotificationsConfig;
	}
	
	public CardGameActivityConfig getCardGameActivityConfig() {
		return cardGameActivityConfig;		
	}

	public void broadcastConfigChange(Context ctx) {
		Log.d("CardAppConfig", "Broadcasting config change");

	    Intent intent = new Intent("com.quameto.hearts.config.changed");
	    LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
	}
	
	/**
	 * Each group is parsed into a fresh object and assigned only after its parse succeeds, so a
	 * malformed group keeps its previous values. A JSONException in one group stops the groups
	 * after it, and a missing manager or null JSON leaves every field untouched.
	 */
	void loadConfigValues() {
		AdWhirlManager adWhirlManager = CardGameApplication.getAdWhirlManager();
		if(adWhirlManager == null)
		{
		   Log.e("CardAppConfig", "loadConfigValues. Adwhirl Manager is NULL");
		   return;
		}
		    
		try {
		    
		   String jsonStr = adWhirlManager.getApplicationConfigJSON();
		    if(jsonStr == null)
			    {
				Log.d("CardAppConfig", "loadConfigValues. application config is null");
				return;
			    }
		    JSONObject configJSON =  new JSONObject(jsonStr);

		    // Each check tests the same key that the matching loadFromJSONObject reads; the whole
		    // root object is passed in.
		    if(configJSON.has("interstitial_ads"))
		    {
				InterstitialAdsConfig ads = new InterstitialAdsConfig();
				ads.loadFromJSONObject(configJSON);	   
				interstitialAdsConfig = ads;
		     }
		    if(configJSON.has("LocalNotifications"))
		    {
				LocalNotificationsConfig notifications =  new LocalNotificationsConfig();
				notifications.loadFromJSONObject(configJSON);   
				localNotificationsConfig = notifications;
		    }
		    if(configJSON.has("CardGameActivity"))
		    {
				CardGameActivityConfig cardGameActivity =  new CardGameActivityConfig();
				cardGameActivity.loadFromJSONObject(configJSON);
				cardGameActivityConfig = cardGameActivity;
		    }	    
		    
		} catch (JSONException e) {
			Log.e("CardAppConfig", "loadConfigValues in troubles");
			e.printStackTrace();
		}
	}

	/**
	 * Without this call, any group absent from the remote JSON stays null and its getter returns
	 * null.
	 */
	void loadDefaultValues() 
	{	
		// Adwhirl first of all.
		adwhirlCheckConfig();
	    // Card app configs.
		interstitialAdsConfig = new InterstitialAdsConfig();
		interstitialAdsConfig.loadDefaults();
		localNotificationsConfig =  new LocalNotificationsConfig();
		localNotificationsConfig.loadDefaults();
		cardGameActivityConfig = new CardGameActivityConfig();
		cardGameActivityConfig.loadDefaults();
	}

	// Stores the raw ad config with its placeholders replaced, if none is stored yet.
	public void adwhirlCheckConfig() {

		// The preferences file is named by the AdWhirl application id, and the config is written
		// only when no config key exists yet.
		String fileName = getAdwhirlID();
		SharedPreferences preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	    if(!preferences.contains("config")){
	    	Editor editor = preferences.edit();
	    	String config = context.getString(R.string.rawConfig);
	    	String[] patterns = new String[] {
	    			"\\$ID_ADMOB\\$",
	    			"\\$NID_ADMOB\\$",
	    			"\\$NID_ADMOB_IAD\\$",
					"\\$ID_FB\\$",
					"\\$NID_FB\\$"
	    	};
	    	int[] values = new int[]{
	    			R.string.ID_ADMOB,
	    			R.string.NID_ADMOB,
	    			R.string.NID_ADMOB_IAD,
					R.string.ID_FB,
					R.string.NID_FB
	    	};
			// patterns[i] pairs with values[i]. Each pattern is a regex with escaped dollar signs,
			// and replaceAll replaces every occurrence.
			for(int i = 0; i < values.length; i++){
				config = config.replaceAll(patterns[i], context.getString(values[i]));
			}
			editor.putString("config", config);
			editor.putInt("configversion", 470);
			editor.apply();
	    }
	}

	public String getAdwhirlID(){
		return context.getString(R.string.adwhirlApplicationId);
	} 
	
	/**
	 * Ad periods for each trigger, plus a mute period and two switches. Every key is required when
	 * parsing, since getInt and getBoolean throw on a missing key.
	 */
	class InterstitialAdsConfig {
		public	int		 onStartAppPeriod;
		public	int		 onNewGamePeriod;
		public	int		 onWinGamePeriod;
		public	int		 onClosedOptionsPeriod;
		public	int		 onChangeAppearancePeriod;
		public	int		 onShowSolutionPeriod;
		public	int		 onShareResultPeriod;
		
		public	int		 mutePeriodTime;
		public	boolean	 videoEnabled;
		public	boolean	 interstitialAdsEnabled;

		public	void loadFromJSONObject(JSONObject obj) throws JSONException
		{
			JSONObject 		dataObj;
			dataObj = obj.getJSONObject("interstitial_ads");
			this.onStartAppPeriod = dataObj.getInt("on_start_app");
			this.onNewGamePeriod = dataObj.getInt("on_new_game");
			this.onWinGamePeriod = dataObj.getInt("on_win_game");
			this.onClosedOptionsPeriod = dataObj.getInt("on_closed_options");
			this.onChangeAppearancePeriod = dataObj.getInt("on_changed_appearance");
			this.onShowSolutionPeriod = dataObj.getInt("on_show_solution");
			this.onShareResultPeriod = dataObj.getInt("on_share_result");
			this.mutePeriodTime = dataObj.getInt("mute_period");
			this.videoEnabled = dataObj.getBoolean("video_enabled");
			this.interstitialAdsEnabled = dataObj.getBoolean("interstitial_ads_enabled");
		}
		/**
		 * Defaults come from a JSON string resource that must contain the interstitial_ads object.
		 * A parse failure is logged and leaves the fields at zero and false.
		 */
		public void loadDefaults() {	
			String defaultJSON = context.getString(R.string.InterstitialAdsDefaultJSON);
			JSONObject 		obj;
			try {
				obj = new JSONObject(defaultJSON);
				loadFromJSONObject(obj);
			} catch (JSONException e) {
				Log.e("CardAppConfig", "loadDefaults. Failed to parse default JSON");
				e.printStackTrace();
			}
		}
	}

    /**
     * Whether inactivity notifications are on and after how many idle days; the defaults are on
     * and 7 days.
     */
    class LocalNotificationsConfig {
		public	boolean enabled;
		public  int     daysOfInactivity;

		public	void loadFromJSONObject(JSONObject obj) throws JSONException
		{
			JSONObject 		dataObj;
			dataObj = obj.getJSONObject("LocalNotifications");
			this.enabled = dataObj.getBoolean("EnableNotifications");
			this.daysOfInactivity = dataObj.getInt("DaysOfInactivity");
		}
		public void loadDefaults() {	

			this.enabled = true;
			this.daysOfInactivity = 7;
		}
	}
	
	/**
	 * Banner switch for the game screen; it defaults to true.
	 */
	class CardGameActivityConfig {
		public  boolean advertisementBannersEnabled;

		public	void loadFromJSONObject(JSONObject obj) throws JSONException
		{
			JSONObject 		dataObj;
			dataObj = obj.getJSONObject("CardGameActivity");
			this.advertisementBannersEnabled = dataObj.getBoolean("AdvertisementBanners");
		}
		public void loadDefaults() {	

			this.advertisementBannersEnabled = true;
		}
	}
}
