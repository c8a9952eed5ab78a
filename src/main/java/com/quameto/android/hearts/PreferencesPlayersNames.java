/*
 * Shows the player-name settings. Each stored name that is empty is replaced by its default
 * string, and each row's title shows the current name. While the screen is resumed, any preference
 * change runs that pass again. Clicking the west, north or east avatar row opens
 * PreferencesPlayersAvatars for slot 0, 1 or 2 and sets the static isAvatarChanged flag.
 */
package com.quameto.android.hearts;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.igcmobile.android.hearts.R;

public class PreferencesPlayersNames extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * One editor, taken in onCreate and reused for every default written by normalizePlayersNames.
	 */
	SharedPreferences.Editor prefsPut;
	/**
	 * The four name fields are filled by normalizePlayersNames and then used for the row titles.
	 */
	String _playerHumanName;
	String _playerWestName;
	String _playerNorthName;
	String _playerEastName;

	SharedPreferences prefs;
	
	public PreferencesPlayersNames() {
	}
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.prefs_playersnames);

        prefs = PreferenceManager.getDefaultSharedPreferences(CardGameApplication.getAppContext());
        prefsPut = prefs.edit();
        
        initPlayersNames();
        
    }
    /**
     * A key with no matching row is ignored.
     */
    private void setPlayerName(String prefName, String playerName)
    {
        PreferenceScreen ps = getPreferenceScreen();
        Preference p = ps.findPreference(prefName);
        if (p!=null) {
            p.setTitle(playerName);
        }
    }
    /**
     * Each of the four names is handled the same way. The default string is used by getString only
     * when the key is absent. A stored empty string is replaced by the default, committed, and
     * copied into the EditTextPreference so its dialog shows it. For example, if West is cleared
     * to "", it is stored back as pref_NameWestDef.
     */
    private void normalizePlayersNames()
    {
        _playerHumanName = prefs.getString(getString(R.string.prefsUserName), getString(R.string.pref_NameHumanDef));
        if (_playerHumanName.equals("")) {
            _playerHumanName = getString(R.string.pref_NameHumanDef);
            prefsPut.putString(getString(R.string.prefsUserName), _playerHumanName);
            // commit notifies registered listeners, so onSharedPreferenceChanged runs this method
            // again. That second pass finds the name non-empty and writes nothing, so the calls
            // stop there.
            prefsPut.commit();
            EditTextPreference et = (EditTextPreference) findPreference(getString(R.string.prefsUserName));
            if (et!=null)
                et.setText(_playerHumanName);
        }

        _playerWestName = prefs.getString(getString(R.string.prefsWestName), getString(R.string.pref_NameWestDef));
        if (_playerWestName.equals("")) {
            _playerWestName = getString(R.string.pref_NameWestDef);
            prefsPut.putString(getString(R.string.prefsWestName), _playerWestName);
            prefsPut.commit();
            EditTextPreference et = (EditTextPreference) findPreference(getString(R.string.prefsWestName));
            if (et!=null)
                et.setText(_playerWestName);
        }

        _playerNorthName = prefs.getString(getString(R.string.prefsNorthName), getString(R.string.pref_NameNorthDef));
        if (_playerNorthName.equals("")) {
            _playerNorthName = getString(R.string.pref_NameNorthDef);
            prefsPut.putString(getString(R.string.prefsNorthName), _playerNorthName);
            prefsPut.commit();
            EditTextPreference et = (EditTextPreference) findPreference(getString(R.string.prefsNorthName));
            if (et!=null)
                et.setText(_playerNorthName);
        }

        _playerEastName = prefs.getString(getString(R.string.prefsEastName), getString(R.string.pref_NameEastDef));
        if (_playerEastName.equals("")) {
            _playerEastName = getString(R.string.pref_NameEastDef);
            prefsPut.putString(getString(R.string.prefsEastName), _playerEastName);
            prefsPut.commit();

            EditTextPreference et = (EditTextPreference) findPreference(getString(R.string.prefsEastName));
            if (et!=null)
                et.setText(_playerEastName);
        }
    }
    /**
     * Normalizing comes first, so no title is ever set from an empty name.
     */
    private void initPlayersNames()
    {
        normalizePlayersNames();
        setPlayerName(getString(R.string.prefsUserName), _playerHumanName);
        setPlayerName(getString(R.string.prefsWestName), _playerWestName);
        setPlayerName(getString(R.string.prefsNorthName), _playerNorthName);
        setPlayerName(getString(R.string.prefsEastName), _playerEastName);
    }

    /**
     * Static, so it is shared by all instances; set true before an avatar screen opens, and this
     * class never resets it.
     */
    static	boolean isAvatarChanged = false;
    /**
     * The listener is registered here and removed in onPause, so only changes made while this
     * screen is in front refresh the titles.
     */
    @Override
    public void onResume() {
    	super.onResume();
        // Set up a listener whenever a key changes            
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }
    @Override
    public void onPause() {
    	super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Any changed key refreshes all four names and titles, not just the one that changed.
		initPlayersNames();
	}

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        String key = preference.getKey();
        if (key == null)
            return false;
        // West, north and east map to slots 0, 1 and 2, matching the switch in
        // PreferencesPlayersAvatars.
        if (key.equals("ps_westAvatar")) {
        	isAvatarChanged = true;
        	Intent intent = new Intent(this, PreferencesPlayersAvatars.class);
        	intent.putExtra("playerNum", 0);
    	    startActivity(intent);
        } else
        if (key.equals("ps_northAvatar")) {
        	isAvatarChanged = true;
        	Intent intent = new Intent(this, PreferencesPlayersAvatars.class);
        	intent.putExtra("playerNum", 1);
    	    startActivity(intent);
        } else
        if (key.equals("ps_eastAvatar")) {
        	isAvatarChanged = true;
        	Intent intent = new Intent(this, PreferencesPlayersAvatars.class);
        	intent.putExtra("playerNum", 2);
    	    startActivity(intent);
        } else {
        	// Returning false for other rows lets the framework handle them, so the name rows
        	// still open their edit dialogs.
        	return false;
        }
        return true;
    }
}
