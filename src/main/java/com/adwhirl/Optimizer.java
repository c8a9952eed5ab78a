/*
 * Reports ad events to a remote service and passes its JSON reply to a single listener. The
 * constructor collects fixed fields once: app version code, app key, a sum of compatibility flags
 * and a device id. Each send starts a new thread that POSTs those fields with an event object and
 * then calls the listener with the parsed reply, or with null on a non-200 status or any failure.
 * The listener must be set before the first send, because connect calls it without a null check.
 */
package com.adwhirl;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Build;

import com.adwhirl.adapters.AdapterLog;
import com.adwhirl.util.AdWhirlUtil;
import com.adwhirl.util.DeviceInfoUtils;

import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Optimizer {
    private int versionCode = -1;
    private String did = "";
    private String appid = "";
    private int compat = -1;

    /**
     * Sent as the "event" field of the Event object.
     */
    public final static int TYPE_FAIL = 0;
    public final static int TYPE_SHOW = 1;
    public final static int TYPE_CLICK = 3;

    private int formatId = -1;
    private String placementName = "";

    /**
     * Flag sum example: on API 13, isFacebookPresent returns false without a lookup, so compat_ =
     * 1 + 2 + 4 = 7. On API 16 or later with the package installed, it is 0.
     */
    Optimizer(Context context, String placementName, int formatId) {
        this.formatId = formatId;
        this.placementName = placementName;
        appid = AdWhirlManager.keyAdWhirl;

        // Compatibility flags: 1 - no Facebook app, 2 - API < 14, 4 - API < 16
        int compat_ = 0;

        if (!isFacebookPresent(context)) {
            compat_++;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            compat_ += 2;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            compat_ += 4;
        }

        compat = compat_;
        // getVersion returns "0" when the package lookup fails, so this parse always receives
        // digits.
        versionCode = Integer.parseInt(getVersion(context));

        did = DeviceInfoUtils.getDeviceId(context);
        // A null or empty device id is sent as "-".
        if (did == null || did.equals("")) did = "-";

        AdapterLog.d("Optimizer", String.format(Locale.US, "Creating instance Optimizer: aid = %s, versionCode = %s, compat = %s, did = %s, formatId = %d", appid, versionCode, compat, did, formatId));
    }

    /**
     * Below API 15 it reports absence without checking. Otherwise getApplicationInfo throwing
     * NameNotFoundException means the package is not installed.
     */
    private boolean isFacebookPresent(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) return false;

        try {
            context.getPackageManager().getApplicationInfo("com.facebook.katana", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns at once. If starting the thread throws OutOfMemoryError, the event is dropped and
     * the listener is never called.
     */
    public void send(final int event, final int providerId) {
        AdapterLog.d("Optimizer", String.format(Locale.US, "Sending report for Optimizer: event = %d, providerId = %d, formatId = %d", event, providerId, formatId));
        try {
            new Thread() {
                @Override
                public void run() {
                    connect(event, providerId);
                }
            }.start();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    private void connect(int event, int providerId) {
        JSONObject json = new JSONObject();
        // A JSONException is only logged. The request still goes out with whatever fields were put
        // before it.
        try {
            json.put("versionCode", versionCode);
            json.put("aid", appid);
            json.put("compat", compat);
            json.put("did", did);

            JSONObject eventObj = new JSONObject();
            eventObj.put("placementName", placementName);
            eventObj.put("formatId", formatId);
            eventObj.put("providerId", providerId);
            eventObj.put("event", event);
            json.put("Event", eventObj);
        } catch (JSONException e) {
            AdapterLog.e("Optimizer", "Error creating JSON string");
            e.printStackTrace();
        }

        URL url;
        HttpURLConnection urlConnection = null;
        JSONObject returnedJSON = null;

        try {
            // Tags this thread's sockets so that their traffic is counted under this tag in
            // network statistics.
            TrafficStats.setThreadStatsTag("Optimizer".hashCode());
            url = new URL("https://optimizer.example/gethint.php");
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(10000);
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setRequestProperty("Content-type", "application/json");
            urlConnection.setDoOutput(true);
            OutputStream outputStream = urlConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
            writer.write(json.toString());
            writer.flush();
            // The body is written as UTF-8 and closed before getResponseCode, which completes the
            // request.
            writer.close();

            int responseCode = urlConnection.getResponseCode();
            AdapterLog.d("Optimizer", "response Received: Code " + responseCode);
            // For any status other than 200, the listener gets null. The finally block disconnects
            // again, which is harmless.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                urlConnection.disconnect();
                mOnReadyListener.onReady(null);
                return;
            }
            InputStream result = urlConnection.getInputStream();
            returnedJSON = new JSONObject(AdWhirlUtil.readStream(result));
            AdapterLog.d("Optimizer", "Last data received\n " + returnedJSON.toString());
        } catch (MalformedURLException e) {
            AdapterLog.e("Optimizer", "Problem connecting to the server:\n." + e.toString());
            mOnReadyListener.onReady(null);
            return;
        } catch (Exception e) {
            AdapterLog.e("Optimizer", "Error in http connection:\n" + e.toString());
            mOnReadyListener.onReady(null);
            return;
        } catch (OutOfMemoryError e) {
            AdapterLog.e("Optimizer", "Low memory error." + e.toString());
            mOnReadyListener.onReady(null);
            return;
        } finally {
            if (urlConnection != null) urlConnection.disconnect();
        }
        // Reached only on success. The listener runs on this worker thread, not the main thread.
        mOnReadyListener.onReady(returnedJSON);
    }

    private OnReadyListener mOnReadyListener;

    void setOnReadyListener(OnReadyListener listener) {
        mOnReadyListener = listener;
    }

    public interface OnReadyListener {
        void onReady(JSONObject result);
    }

    /**
     * Falls back to "0" if the app's own package info cannot be found.
     */
    private String getVersion(Context context) {
        int version = 0;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return String.valueOf(version);
    }

}
