/*
 * Routes adapter log lines to Android's log under one shared tag, prefixing each message with the
 * adapter's own tag.
 */
package com.adwhirl.adapters;

import android.util.Log;

import com.adwhirl.util.AdWhirlUtil;

public class AdapterLog {

    /**
     * Debug output is written only when AdWhirlUtil.DEBUG is set, while the e() methods log
     * unconditionally.
     */
    public static void d(String tag, String message) {
        if (AdWhirlUtil.DEBUG) {
            Log.d("AdWhirl SDK", tag + ": " + message);
        }
    }
    
    public static void d(String tag, String message, Throwable t) {
        if (AdWhirlUtil.DEBUG) {
            Log.d("AdWhirl SDK", tag + ": " + message, t);
        }
    }

    public static void e(String tag, String message) {
        Log.e("AdWhirl SDK", tag + ": " + message);
    }
    
    public static void e(String tag, String message, Throwable t) {
        Log.e("AdWhirl SDK", tag + ": " + message, t);
    }

}
