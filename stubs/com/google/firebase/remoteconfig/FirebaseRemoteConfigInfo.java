// Stand-in for Firebase, which needs Google Play services and Google's servers (not to be had here).
package com.google.firebase.remoteconfig;

public interface FirebaseRemoteConfigInfo {
	FirebaseRemoteConfigSettings getConfigSettings();
}
