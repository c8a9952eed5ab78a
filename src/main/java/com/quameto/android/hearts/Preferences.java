/*
 * A settings screen loaded from the prefs XML: on creation it copies the stored end-score,
 * moon-type and exchange-type strings into their list preferences, and clicks on the background,
 * player-names and card-set entries each start a separate settings activity. Opening the
 * background screen sets the static isBackgroundChanged flag, which nothing here clears.
 */
package com.quameto.android.hearts;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.igcmobile.android.hearts.R;

public class Preferences extends PreferenceActivity {

	static boolean isBackgroundChanged = false;

	SharedPreferences prefs = null;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.prefs);

		prefs = PreferenceManager.getDefaultSharedPreferences(CardGameApplication.getAppContext());
		
		initMoonType();
		initEndScore();
		initExchangeType();
	}
	
	private void initEndScore() {
		// With nothing stored, end score defaults to "1"; the moon and exchange lists below
		// default to "0".
		String endScorePref = prefs.getString(getString(R.string.chooseEndScore), "1");
		// The cast expects prefs.xml to declare a ListPreference under this key.
		ListPreference endScoreList = (ListPreference) findPreference(getString(R.string.chooseEndScore));
		endScoreList.setValue(endScorePref);
	}
	
	private void initMoonType() {
		String moonTypePref = prefs.getString(getString(R.string.chooseMoonType), "0");
		ListPreference moonTypeList = (ListPreference) findPreference(getString(R.string.chooseMoonType));
		moonTypeList.setValue(moonTypePref);
	}

	private void initExchangeType() {
		String exchangeTypePref = prefs.getString(getString(R.string.chooseExchangeType), "0");
		ListPreference exchangeTypeList = (ListPreference) findPreference(getString(R.string.chooseExchangeType));
		exchangeTypeList.setValue(exchangeTypePref);
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {

		final String key = preference.getKey();

		// A preference with no key is reported as not handled.
		if (key == null)
			return false;

		if (key.equals("backGround")) {
			Preferences.isBackgroundChanged = true;
			// Start the preferences activity
			Intent intent = new Intent(this, BackgroundSettings.class);
			startActivity(intent);
			return true;

		} else if (key.equals("ps_names")) {
			Intent i = new Intent(this, PreferencesPlayersNames.class);

			startActivity(i);
			return true;

		} else if (key.equals("cardset")) {
			Intent i = new Intent(this, CardsetSettings.class);

			startActivity(i);
			return true;
		}
		
		// Any other key is reported as not handled, which leaves the click to default handling.
		return false;

}
}
