// Stand-in for the Google Play services tasks API, which comes with Google Play services (not to be
// had here).
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** A finished task: its listeners are called on the main looper. */
public abstract class Task<TResult> {
	public abstract boolean isSuccessful();

	public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
		new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
		return this;
	}
}
