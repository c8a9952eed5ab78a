// Stand-in for the MoPub SDK, which needs the network's servers (not to be had here): the SDK
// initializes, an ad loads and, when shown, is shown and dismissed.
package com.mopub.common;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class MoPub {
	public static void initializeSdk(Activity activity, SdkConfiguration sdkConfiguration,
			SdkInitializationListener sdkInitializationListener) {
		new Handler(Looper.getMainLooper()).post(sdkInitializationListener::onInitializationFinished);
	}
}
