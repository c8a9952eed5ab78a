// Stand-in for the MoPub SDK, which needs the network's servers (not to be had here): the SDK
// initializes, an ad loads and, when shown, is shown and dismissed.
package com.mopub.common;

public interface SdkInitializationListener {
	void onInitializationFinished();
}
