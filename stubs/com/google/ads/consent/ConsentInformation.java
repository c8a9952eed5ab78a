// Stand-in for the Google consent SDK, which needs Google's consent server (not to be had here): the
// location is unknown, the status is the one the form last stored (UNKNOWN at first), and the form
// asks the user with a plain dialog.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
	private final Context context;

	private ConsentInformation(Context context) {
		this.context = context;
	}

	public static ConsentInformation getInstance(Context context) {
		return new ConsentInformation(context);
	}

	/** Answers the status ConsentForm stored last. */
	public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
		ConsentStatus status = ConsentStatus.valueOf(context.getSharedPreferences("mobileads_consent", Context.MODE_PRIVATE)
				.getString("consent_status", ConsentStatus.UNKNOWN.name()));
		new Handler(Looper.getMainLooper()).post(() -> listener.onConsentInfoUpdated(status));
	}

	/** Without the server the location is unknown. */
	public boolean isRequestLocationInEeaOrUnknown() {
		return true;
	}
}
