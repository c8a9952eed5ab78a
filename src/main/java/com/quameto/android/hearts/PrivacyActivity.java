/*
 * Shows the ad-consent form from the Google consent library, with the privacy page as its policy
 * URL. onCreate posts showConsentForm to a handler; the form loads asynchronously and is shown
 * once loading finishes. When the form closes or fails, resolveConsent sets the static GDPR flags
 * in D, and this activity finishes. Any answer other than personalized ads, including a load
 * error, also opens the game's store page and then ends every activity in the task and the
 * process.
 */
package com.quameto.android.hearts;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentStatus;
import com.igcmobile.android.hearts.R;

import java.net.MalformedURLException;
import java.net.URL;

public class PrivacyActivity extends Activity
{
    /**
     * Reference to this activity, used inside the anonymous listener and runnables.
     */
    PrivacyActivity _activity;

    /**
     * Stays null if the URL can't be parsed.
     */
    URL privacyUrl = null;
    ConsentForm form;

    private final Handler handler = new Handler();
    private final Runnable _handleRejectCustomerAnswer = new Runnable() {
        @Override
        public void run() {
            handleRejectCustomerAnswer();
        }
    };
    /**
     * Finishes this activity and every activity below it in the task with the same affinity, then
     * ends the process.
     */
    private final Runnable _exitFromAppl = new Runnable() {
        @Override
        public void run() {
            ActivityCompat.finishAffinity(_activity);
            System.exit(0);
        }
    };
    private final Runnable _showConsentForm = new Runnable() {
        @Override
        public void run() {
            showConsentForm();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_privacy);

        _activity = this;
        try {
            privacyUrl = new URL("http://game.vendor.example/privacy/en/android-apps/");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // Removing first leaves at most one pending show; onPause also removes it so the form
        // isn't built after the activity is paused.
        handler.removeCallbacks(_showConsentForm);
        handler.post(_showConsentForm);
	}

    @Override
    protected void onPause()
    {
        handler.removeCallbacks(_showConsentForm);
        super.onPause();
    }

    private void resolveConsent(ConsentStatus consentStatus) {
        // Only PERSONALIZED counts as consent; NON_PERSONALIZED, UNKNOWN and an ad-free choice all
        // take the else branch.
        if (consentStatus == ConsentStatus.PERSONALIZED) {
            D.GDPR_REQUEST_NEED = false;
            D.GDPR_FIREBASE_RESTRICTION = false;
        }
        else {
            // Consent not given: open the store page and quit the app
            D.GDPR_FIREBASE_RESTRICTION = true;
            D.GDPR_REQUEST_NEED = true;
            handleRejectCustomerAnswer();
            // Posted rather than run, so the exit happens after the current callback returns and
            // calls finish.
            handler.post(_exitFromAppl);
        }
    }

    private void handleRejectCustomerAnswer() {
        // Opens the game's store listing in whatever app handles the view intent.
        Intent browserIntent =	new Intent(Intent.ACTION_VIEW, Uri.parse("http://ext.vendor.example/market?id=com.igcmobile.android.hearts"));
        startActivity(browserIntent);
    }

    private void showConsentForm()
    {
        // The form offers both the personalized-ads choice and the ad-free choice.
        form = new ConsentForm.Builder(this, privacyUrl)
            .withListener(new ConsentFormListener() {
                @Override
                public void onConsentFormLoaded() {
                    // Consent form loaded successfully.
                    Log.d("Privacy", "onConsentFormLoaded");
                    // form is assigned before load is called, so it is set when this callback
                    // runs.
                    form.show();
                }

                @Override
                public void onConsentFormOpened() {
                    // Consent form was displayed.
                    Log.d("Privacy", "onConsentFormOpened");
                }

                @Override
                public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                    Log.d("Privacy", "onConsentFormClosed");
                    resolveConsent(consentStatus);

                    _activity.finish();
                }

                @Override
                public void onConsentFormError(String errorMessage) {
                    Log.e("Privacy", "FailedToUpdateConsentInfo: " + errorMessage);
                    // A load error counts as UNKNOWN, so it leads to the same store page and exit
                    // as a refusal.
                    resolveConsent(ConsentStatus.UNKNOWN);
                    _activity.finish();
                }
            })
            .withPersonalizedAdsOption()
            .withAdFreeOption()
            .build();

        form.load();
    }
}
