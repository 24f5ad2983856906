/*
 * Applies a new satellite map provider choice: parses it into AppGlobals.satelliteMapProvider,
 * which ImageryTileSource reads per tile, saves it, flags a restart and a provider change, and
 * reopens the settings screen.
 */
package com.lorsalor.personalfinance;

import android.content.Intent;
import android.preference.Preference;

import java.util.Locale;

import unnamed.AppGlobals;
import unnamed.GeneralFunctions;

class SatelliteProviderPreferenceListener
implements Preference.OnPreferenceChangeListener
{
	final PreferencesGeneral general;
	
	SatelliteProviderPreferenceListener(PreferencesGeneral general)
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
			// A null or non-numeric value throws here; the catch skips the save and restart, yet
			// true still accepts the change.
			AppGlobals.satelliteMapProvider = Integer.parseInt(newValueStr);
			GeneralFunctions.saveStringPreference(
				general,
				"satelliteMapProvider",
				"" + AppGlobals.satelliteMapProvider);
			GeneralFunctions.logInfo("PreferencesGeneral.changeSatMapProvider",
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
