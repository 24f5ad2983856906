/*
 * Stores a newly chosen search language in AppGlobals and preferences and reopens the settings
 * screen; unlike the app language, it changes no locale and sets no restart flag.
 */
package com.lorsalor.personalfinance;

import android.content.Intent;
import android.preference.Preference;

import unnamed.AppGlobals;
import unnamed.GeneralFunctions;

class SearchLanguagePreferenceListener
implements Preference.OnPreferenceChangeListener
{
	final PreferencesGeneral general;
	
	SearchLanguagePreferenceListener(PreferencesGeneral general)
	{
		this.general = general;
	}

	@Override public boolean onPreferenceChange(
		Preference preference,
		Object newValue)
	{
		String newValueStr = (String)newValue;
		// A null value is stored as the empty string, the preference's default.
		if (newValueStr == null)
		{
			newValueStr = "";
		}
		AppGlobals.searchLanguage = newValueStr;
		GeneralFunctions.saveStringPreference(general, "searchlanguage", AppGlobals.searchLanguage);
		GeneralFunctions.logInfo("PreferencesGeneral.changeSearchLanguage",
			newValueStr);
		Intent intent = general.getIntent();
		general.finish();
		general.startActivity(intent);
		return true;
	}
}
