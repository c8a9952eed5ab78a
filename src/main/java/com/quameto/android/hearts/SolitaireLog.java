package com.quameto.android.hearts;

import android.util.Log;

/**
 * Writes error messages to the Android log under one app tag, prefixed with the caller's tag.
 */
public class SolitaireLog {
    static String appTag = "QuametoSolitaire";
    public static void e(String TAG, String msg) {
        Log.e(appTag, TAG+": "+msg);
    }
    public static void d(String TAG, String msg) {
    }
}
