/*
 * Keeps one shared manager for a named interstitial placement. It builds one adapter per
 * configured ration by reflection, then on a handler repeatedly picks a ration (an optimizer hint
 * first, otherwise the placement's own choice) and asks the matching adapter to preload.
 * showInterstitialAd succeeds only when the adapter picked last reports that it showed. A local
 * broadcast rebuilds the adapter list, and failures, shows and clicks go to an Optimizer whose
 * replies become hints for the next pick. Adapters can only be built once setActivity has supplied
 * a live Activity, because every adapter constructor takes one.
 */
package com.adwhirl;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.adwhirl.adapters.AdapterLog;
import com.adwhirl.adapters.InterstitialAdapter;
import com.adwhirl.obj.Ration;
import com.adwhirl.util.AdWhirlUtil;
import com.adwhirl.util.MyHandler;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class InterstitialAdManager {
    private AdWhirlManager adWhirlManager;
    private ArrayList<InterstitialAdapter> adaptersList = new ArrayList<InterstitialAdapter>();
    /**
     * Minutes. getMuteEndsTime multiplies by 60 * 1000, so a value of 5 with lastShowTime T gives
     * T + 300000 ms.
     */
    public int mutePeriod;
    /**
     * Stays 0 until renewMutePeriod runs, so before the first show the mute window is measured
     * from the epoch.
     */
    private long lastShowTime = 0;
    /**
     * Held weakly, so the static singleton does not keep the Activity reachable. get() may return
     * null once the Activity is collected.
     */
    private WeakReference<Activity> _activity;
    private Context applicationContext;
    /**
     * The adapter chosen by the last calculateNextAdapter. It is cleared when destroyAdapters
     * removes it or when a null ration is picked.
     */
    private InterstitialAdapter currentAdapter;
    private MyHandler mHandler = new MyHandler();
    private static InterstitialAdManager instance;
    /**
     * Ration type of the last pick. onNullAdapter reports a failure only when this is above 0, so
     * 0 means there is nothing to report.
     */
    private int lastType = 0;
    private Optimizer optimizer;
    private String name;
    private AdPlacementInfo adPlacementInfo;
    private OnAdShown onInterstitialAdShownListener;
    public OnAdClosed adClosedListener;
    private final String TAG = "IAD";
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Registered for the config-changed action in the constructor and unregistered in destroy.
     * Each broadcast fully rebuilds the adapter list.
     */
    private BroadcastReceiver configChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateConfiguration();
        }
    };

    /**
     * Stores only the first flag, which makes getFirebaseConfig skip remote config, and the fourth
     * flag, the personal-ad restriction. The second and third flags are not read here.
     */
    public void setRestrictions(boolean GDPR_RESTRICTION_1, boolean GDPR_RESTRICTION_2, boolean GDPR_RESTRICTION_3, boolean GDPR_RESTRICTION_4) {
        AdWhirlManager.GDPR_FIREBASE_RESTRICTION = GDPR_RESTRICTION_1;
        AdWhirlManager.GDPR_PERSONAL_AD_RESTRICTION = GDPR_RESTRICTION_4;
    }

    /**
     * Remote config starts before the Activity is stored. The posted preload then reaches
     * updateConfiguration through selectAdapterForRation while the adapter list is still empty.
     */
    public void setActivity(Activity activity) {
        getFirebaseConfig(activity);
        this._activity = new WeakReference<Activity>(activity);
        mHandler.post(preload);
    }

    public Activity getActivity() {
        return _activity == null ? null : _activity.get();
    }

    public void setOnADClosedListener(OnAdClosed adClosedListener) {
        this.adClosedListener = adClosedListener;
    }

    /**
     * The first call creates the instance. Later calls return it and ignore their arguments.
     */
    public static InterstitialAdManager getInstance(AdWhirlManager adWhirlManager, String name, Context context) {
        if (instance == null) {
            instance = new InterstitialAdManager(adWhirlManager, name, context);
        }
        return instance;
    }

    public static InterstitialAdManager getInstance() {
        return instance;
    }

    /**
     * Unregistering a receiver that is not registered can throw. The exception is swallowed so
     * that the adapters are still destroyed.
     */
    public void destroy(boolean forceDestroy) {
        AdapterLog.d(TAG, "destroy()");
        try {
            LocalBroadcastManager.getInstance(applicationContext).unregisterReceiver(configChangeReceiver);
        } catch (Exception ignored) {
        }

        destroyAdapters(forceDestroy);
    }

    /**
     * Cancels any pending preload first. Walking backwards keeps remove(i) from shifting entries
     * not yet visited. Without forceDestroy, adapters holding a loaded ad survive. A destroyed
     * current adapter is cleared with lastType, as no failure of its type is to be reported.
     */
    private void destroyAdapters(boolean forceDestroy) {
        removeCallbacks();
        for (int i = adaptersList.size() - 1; i >= 0; i--) {
            InterstitialAdapter adapter = adaptersList.get(i);
            if (forceDestroy || !adapter.isAdLoaded()) {
                AdapterLog.d(TAG, "Destroying adapter with type " + adapter.getType());
                adapter.destroy();
                adaptersList.remove(i);
                if (adapter == currentAdapter) {
                    currentAdapter = null;
                    lastType = 0;
                }
            }
        }
    }

    /**
     * All adapters, including ones holding a loaded ad, are force-destroyed before the list is
     * rebuilt. If the Activity is gone, the method returns with an empty list and a later
     * selectAdapterForRation tries again. Rations whose class cannot be built give null and are
     * skipped, so the list can be shorter than the rations list.
     */
    public void updateConfiguration() {
        adPlacementInfo = adWhirlManager.adPlacementInfo(name, 2);
        destroyAdapters(true);
        List<Ration> rationsList = adPlacementInfo.getRationsList();

        Activity activity = null;
        if (_activity != null) {
            activity = _activity.get();
        }

        if (activity == null) {
            AdapterLog.e(TAG, "selectAdapterForRation. Activity is null");
            return;
        }

        for (Ration ration : rationsList) {
            InterstitialAdapter adapter = getAdapter(activity, ration);
            if (adapter != null) {
                adaptersList.add(adapter);
            }
        }
        AdapterLog.d(TAG, "Configuration Updated");
        // Schedules the next preload, or a retry after 10 s if no adapter is current yet.
        preloadNextAD();
    }

    public void reportClick(int type) {
        if (optimizer != null) optimizer.send(Optimizer.TYPE_CLICK, type);
    }

    public void reportFail(int type) {
        if (optimizer != null) optimizer.send(Optimizer.TYPE_FAIL, type);
    }

    public void reportShow(int type) {
        if (optimizer != null) optimizer.send(Optimizer.TYPE_SHOW, type);
        if (onInterstitialAdShownListener != null) onInterstitialAdShownListener.onInterstitialAdShown();
    }

    /**
     * Resets the placement's rollover and then notifies the closed listener. adPlacementInfo is
     * set by the constructor before this can be reached.
     */
    public void reportSuccess() {
        adPlacementInfo.resetRollover();
        if (adClosedListener != null) adClosedListener.reportAdClosed();
    }

    public long getMuteEndsTime() {
        return lastShowTime + mutePeriod * 60 * 1000;
    }

    /**
     * The receiver is registered before the first updateConfiguration. The Optimizer is created
     * afterwards, and its replies arrive on its worker thread, where non-null ones become a hint
     * via parseHint.
     */
    public InterstitialAdManager(AdWhirlManager adWhirlManager, String name, Context context) {
        this.adWhirlManager = adWhirlManager;
        this.name = name;
        this.applicationContext = context;
        LocalBroadcastManager.getInstance(context).registerReceiver(configChangeReceiver, new IntentFilter("com.quameto.adwhirl.config.changed"));
        updateConfiguration();
        optimizer = new Optimizer(applicationContext, "Interstitial", 2);
        optimizer.setOnReadyListener(new Optimizer.OnReadyListener() {
            @Override
            public void onReady(JSONObject result) {
                if (result != null) adPlacementInfo.parseHint(result);
            }
        });
    }

    /**
     * Fails when no adapter is current or when show() returns false. On success it applies the ad
     * sound volume and a fade transition. It neither renews the mute period nor schedules a
     * preload.
     */
    public boolean showInterstitialAd(){
        if(currentAdapter != null && currentAdapter.show()){
            AdapterLog.d(TAG, "AD is ready");
            AdWhirlManager.setSoundVolumeForAds(_activity);
            Activity activity = _activity.get();
            if(activity!= null)activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            return true;
        }else{
            AdapterLog.e(TAG, "AD not ready");
            return false;
        }
    }

    /**
     * The class must extend InterstitialAdapter and declare an (Activity, Ration,
     * InterstitialAdManager) constructor. Each caught reflection failure is logged and yields
     * null, which updateConfiguration drops.
     */
    private InterstitialAdapter getNetworkAdapter(String className, Activity activity, Ration ration) {
        try {
            Class<?> adapterClass = Class.forName(className).asSubclass(InterstitialAdapter.class);
            Constructor<?> ctor = adapterClass.getDeclaredConstructor(Activity.class, Ration.class, InterstitialAdManager.class);
            return (InterstitialAdapter) ctor.newInstance(activity, ration, this);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            AdapterLog.d(TAG, "Returning fake adapter. ClassNotFoundException, Ration.type " + ration.type);
            return null;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            AdapterLog.d(TAG, "Returning fake adapter. IllegalAccessException, Ration.type " + ration.type);
            return null;
        } catch (InstantiationException e) {
            e.printStackTrace();
            AdapterLog.d(TAG, "Returning fake adapter. InstantiationException, Ration.type " + ration.type);
            return null;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            AdapterLog.d(TAG, "Returning fake adapter. NoSuchMethodException, Ration.type " + ration.type);
            return null;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            AdapterLog.d(TAG, "Returning fake adapter. InvocationTargetException, Ration.type " + ration.type);
            return null;
        }
    }

    /**
     * Types 1, 22 and 24 map to their network adapter classes. Any other type falls back to the
     * base InterstitialAdapter class through the same reflection path.
     */
    private InterstitialAdapter getAdapter(Activity activity, Ration ration) {
        String className;
        switch (ration.type) {
            case 1:
                className = "com.adwhirl.adapters.AdMobInterstitialAdapter";
                break;
            case 22:
                className = "com.adwhirl.adapters.FBInterstitialAdapter";
                break;
            case 24:
                className = "com.adwhirl.adapters.MoPubInterstitialAdapter";
                break;
            default:
                AdapterLog.e(TAG, "InterstitialAdapter: Warning! Using default adapter for ration.type = " + ration.type);
                className = "com.adwhirl.adapters.InterstitialAdapter";

        }
        return getNetworkAdapter(className, activity, ration);
    }

    /**
     * With no current adapter it schedules a retry. With an unloaded ad it starts loading. A
     * loaded ad leaves nothing scheduled from here.
     */
    private final Runnable preload = new Runnable() {
        @Override
        public void run() {
            calculateNextAdapter();
            if (currentAdapter == null) {
                AdapterLog.d(TAG, "preload. Current adapter is null");
                onNullAdapter();
            } else if (!currentAdapter.isAdLoaded()) {
                currentAdapter.preload();
            } else {
                AdapterLog.d(TAG, "AD is already preloaded");
            }
        }
    };

    private void removeCallbacks() {
        mHandler.removeCallbacks(preload);
    }

    /**
     * Clears any pending preload so that only one is queued. It then reports a failure for the
     * last picked type and retries after 10000 ms.
     */
    private void onNullAdapter() {
        removeCallbacks();
        if (lastType > 0) {
            reportFail(lastType);
        }
        mHandler.postDelayed(preload, 10000);
    }

    /**
     * With a current adapter, it replaces any pending preload with one that runs 60 s later, or 10
     * s later in debug.
     */
    public void preloadNextAD() {
        if (currentAdapter == null) {
            AdapterLog.e(TAG, "preloadNextAd cannot preload since currentAdapter is null");
            onNullAdapter();
        } else {
            removeCallbacks();
            mHandler.postDelayed(preload, AdWhirlUtil.DEBUG ? 10 * 1000 : 60 * 1000);
        }
    }


    /**
     * A hint of 0 or more is used for exactly one pick and then cleared, so the next call falls
     * back to getRation(). For example, hint 3 selects getRation(3) once.
     */
    private void calculateNextAdapter() {
        if (adPlacementInfo == null) {
            AdapterLog.d(TAG, "calculateNextAdapter(). adPlacementInfo is null");
            return;
        }
        Ration ration;
        int hint = adPlacementInfo.getHint();
        if (hint >= 0) {
            AdapterLog.d(TAG, "Getting ration by hint = " + hint);
            ration = adPlacementInfo.getRation(hint);
            adPlacementInfo.clearHint();
        } else {
            ration = adPlacementInfo.getRation();
        }

        selectAdapterForRation(ration);

        try {
            // The only way this throws is a null ration, which also left selectAdapterForRation
            // without effect. The catch then clears both the current adapter and the type.
            lastType = ration.type;
        } catch (NullPointerException e) {
            AdapterLog.d(TAG, "Wrong configuration. Ration.type == null");
            currentAdapter = null;
            lastType = 0;
        }
    }

    /**
     * Rebuilds the list if it is empty. The first adapter whose getType equals ration.type becomes
     * current. If none matches, currentAdapter keeps its previous value.
     */
    private void selectAdapterForRation(Ration ration) {
        if (ration == null) {
            return;
        }

        if (adaptersList.size() == 0) {
            updateConfiguration();
        }

        for (int i = 0; i < adaptersList.size(); i++) {
            AdapterLog.d(TAG, "selectAdapterForRation. Found:" + adaptersList.get(i).getType());
            if (adaptersList.get(i).getType() == ration.type) {
                currentAdapter = adaptersList.get(i);
                return;
            }
        }
    }

    /**
     * Starts the mute window from now, as read by getMuteEndsTime.
     */
    public void renewMutePeriod() {
        lastShowTime = System.currentTimeMillis();
    }

    public void pause() {
        mHandler.pause();
        AdapterLog.d(TAG, "pause()");
    }

    public void resume() {
        mHandler.resume();
        AdapterLog.d(TAG, "resume()");
    }

    public AdWhirlManager getAdWhirlManager() {
        return adWhirlManager;
    }

    public interface OnAdShown {
        void onInterstitialAdShown();
    }

    public interface OnAdClosed {
        void reportAdClosed();
    }

    /**
     * Does nothing under the remote-config restriction. Otherwise it initialises the app, loads
     * defaults from XML and fetches the personalized-ads key. In debug, developer mode is
     * explicitly set to false, so fetchConfig keeps the 3600 s cache.
     */
    private void getFirebaseConfig(final Activity activity) {

        if (AdWhirlManager.GDPR_FIREBASE_RESTRICTION) {
            return;
        }

        FirebaseApp.initializeApp(activity);
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        if (AdWhirlUtil.DEBUG) {
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setDeveloperModeEnabled(false)
                    .build();
            mFirebaseRemoteConfig.setConfigSettings(configSettings);
        }
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
        fetchConfig(activity, "admob_personalized_ads");
    }

    /**
     * The cache expiration is 3600 seconds, or 0 in developer mode. The listener is tied to the
     * Activity, so the Tasks API drops it when that Activity stops. The key is read even after a
     * failed fetch, and only a value of 1 sets the by-config restriction to true.
     */
    private void fetchConfig(final Activity activity, final String key) {
        long cacheExpiration = 3600;
        if (mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }

        mFirebaseRemoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            mFirebaseRemoteConfig.activateFetched();
                        }
                        String admobkey = mFirebaseRemoteConfig.getString(key);
                        if (admobkey != null) {
                            AdWhirlManager.GDPR_PERSONAL_AD_RESTRICTION_BY_CONFIG = Long.parseLong(admobkey) == 1;
                        }
                    }
                });
    }

}
