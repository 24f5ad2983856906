/*
 * Applies a new street map provider choice: parses it into AppGlobals.mapProvider, saves it, flags
 * both a restart and a provider change, then reopens the settings screen.
 */
package com.lorsalor.personalfinance;

import android.content.Intent;
import android.preference.Preference;

import java.util.Locale;

import unnamed.AppGlobals;
import unnamed.GeneralFunctions;

class MapProviderPreferenceListener
implements Preference.OnPreferenceChangeListener
{
	final PreferencesGeneral general;
	
	MapProviderPreferenceListener(PreferencesGeneral general)
	{
		this.general = general;
	}

	@Override public boolean onPreferenceChange(
		Preference preference,
		Object newValue)
	{
		try
		{
			String newValueStr = (String)newValue;
			if (newValueStr == null)
			{
				newValueStr = "";
			}
			// A null or non-numeric value makes parseInt throw, so nothing after this line runs,
			// yet returning true still accepts the change.
			AppGlobals.mapProvider = Integer.parseInt(newValueStr);
			GeneralFunctions.saveStringPreference(
				general,
				"mapProvider",
				"" + AppGlobals.mapProvider);
			GeneralFunctions.logInfo("PreferencesGeneral.changeMapProvider",
				Locale.getDefault().getLanguage() + "->" + newValueStr);
			AppGlobals.restartRequired = true;
			AppGlobals.mapProviderChanged = true;
			Intent intent = general.getIntent();
			general.finish();
			general.startActivity(intent);
		}
		catch (Throwable thex)
		{
		}
		return true;
	}
}
