// Stand-in for the Google consent SDK, which needs Google's consent server (not to be had here): the
// location is unknown, the status is the one the form last stored (UNKNOWN at first), and the form
// asks the user with a plain dialog.
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ConsentForm {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Context context;
	private final ConsentFormListener listener;
	private final boolean personalized, adFree;

	private ConsentForm(Builder builder) {
		context = builder.context;
		listener = builder.listener;
		personalized = builder.personalized;
		adFree = builder.adFree;
	}

	public void load() {
		handler.post(listener::onConsentFormLoaded);
	}

	/**
	 * Asks for personalized ads (if built with that option), non-personalized ads or the ad-free
	 * version (if built with that option); the choice is stored for ConsentInformation. Choosing
	 * the ad-free version leaves the status UNKNOWN.
	 */
	public void show() {
		List<String> labels = new ArrayList<>();
		List<ConsentStatus> statuses = new ArrayList<>();
		if (personalized) {
			labels.add("Personalized ads");
			statuses.add(ConsentStatus.PERSONALIZED);
		}
		labels.add("Non-personalized ads");
		statuses.add(ConsentStatus.NON_PERSONALIZED);
		if (adFree) {
			labels.add("Ad-free version");
			statuses.add(ConsentStatus.UNKNOWN);
		}
		new AlertDialog.Builder(context).setCancelable(false)
				.setItems(labels.toArray(new String[0]), (dialog, which) -> {
					ConsentStatus status = statuses.get(which);
					context.getSharedPreferences("mobileads_consent", Context.MODE_PRIVATE).edit()
							.putString("consent_status", status.name()).apply();
					listener.onConsentFormClosed(status, status == ConsentStatus.UNKNOWN);
				}).show();
		handler.post(listener::onConsentFormOpened);
	}

	public static class Builder {
		private final Context context;
		private ConsentFormListener listener;
		private boolean personalized, adFree;

		public Builder(Context context, URL privacyPolicyUrl) {
			this.context = context;
		}

		public Builder withListener(ConsentFormListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder withPersonalizedAdsOption() {
			personalized = true;
			return this;
		}

		public Builder withAdFreeOption() {
			adFree = true;
			return this;
		}

		public ConsentForm build() {
			return new ConsentForm(this);
		}
	}
}
