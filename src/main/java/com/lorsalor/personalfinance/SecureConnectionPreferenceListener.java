/*
 * Applies the proxy choice for map data: parses it into AppGlobals.secureConnection, saves it
 * under the mapSecuredConnection key, flags a restart and a provider change, and reopens the
 * settings screen.
 */
package com.lorsalor.personalfinance;

import android.content.Intent;
import android.preference.Preference;

import java.util.Locale;

import unnamed.AppGlobals;
import unnamed.GeneralFunctions;

class SecureConnectionPreferenceListener
implements Preference.OnPreferenceChangeListener
{
	final PreferencesGeneral general;
	
	SecureConnectionPreferenceListener(PreferencesGeneral general)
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
			// Values come from the yes/no list and must parse as integers; a parse failure skips
			// everything below and still returns true.
			AppGlobals.secureConnection = Integer.parseInt(newValueStr);
			GeneralFunctions.saveStringPreference(
				general,
				"mapSecuredConnection",
				"" + AppGlobals.secureConnection);
			GeneralFunctions.logInfo("PreferencesGeneral.changeMapType",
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
