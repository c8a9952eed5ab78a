// Stand-in for Firebase, which needs Google Play services and Google's servers (not to be had here):
// it keeps the application's context for the other Firebase stand-ins.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
	private static FirebaseApp instance;
	private final Context context;

	private FirebaseApp(Context context) {
		this.context = context.getApplicationContext();
	}

	public static FirebaseApp initializeApp(Context context) {
		if (instance == null) instance = new FirebaseApp(context);
		return instance;
	}

	public static FirebaseApp getInstance() {
		return instance;
	}

	public Context getApplicationContext() {
		return context;
	}
}
