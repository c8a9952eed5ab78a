/*
 * Builds alert dialogs that cannot be cancelled; when given a preference name, it adds a "don't
 * show" neutral button that stores true under that name in the default shared preferences.
 */
package com.quameto.android.hearts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.igcmobile.android.hearts.R;

class MyAlertDialogBuilder extends AlertDialog.Builder
{
	MyAlertDialogBuilder(Context context, final String name) {
		super(context);
		
		setCancelable(false);
		// A null name, as MyBitmap passes, leaves only the buttons the caller adds.
		if (name != null)
		{
			setNeutralButton(R.string.dont_show, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean(name, true);
					editor.apply();
				}
			});
		}
	}
}
