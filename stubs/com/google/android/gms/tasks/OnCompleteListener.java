// Stand-in for the Google Play services tasks API, which comes with Google Play services (not to be
// had here).
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
	void onComplete(Task<TResult> task);
}
