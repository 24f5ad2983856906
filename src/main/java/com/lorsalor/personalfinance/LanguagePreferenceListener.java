/*
 * Applies a new app language: stores it in AppGlobals and preferences, switches the locale, marks
 * a restart as required and reopens the settings screen.
 */
package com.lorsalor.personalfinance;

import android.content.Intent;
import android.preference.Preference;

import java.util.Locale;

import unnamed.AppGlobals;
import unnamed.GeneralFunctions;

class LanguagePreferenceListener
implements Preference.OnPreferenceChangeListener
{
	final PreferencesGeneral general;
	
	LanguagePreferenceListener(PreferencesGeneral general)
	{
		this.general = general;
	}

	@Override public boolean onPreferenceChange(
		Preference preference,
		Object newValue)
	{
		String newValueStr = (String)newValue;
		// A null value becomes the empty string, which is also the preference's default.
		if (newValueStr == null)
		{
			newValueStr = "";
		}
		AppGlobals.language = newValueStr;
		GeneralFunctions.saveStringPreference(general, "language", AppGlobals.language);

		GeneralFunctions.changeLanguageIfNeeded(general, general.getBaseContext());
		GeneralFunctions.logInfo("PreferencesGeneral.changeLanguage",
			Locale.getDefault().getLanguage() + "->" + newValueStr);
		AppGlobals.restartRequired = true;
		Intent intent = general.getIntent();
		// Finishing and restarting with the same intent runs onCreate again, rebuilding the titles
		// under the new locale.
		general.finish();
		general.startActivity(intent);
		return true;
	}
}
