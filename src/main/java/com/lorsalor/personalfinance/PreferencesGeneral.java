/*
 * Settings screen built in code. onCreate first makes sure the shared globals are loaded, then
 * builds a screen of five list preferences: app language, search language, proxy use, street map
 * provider and satellite map provider. Each list gets its own change listener, and each of those
 * saves the value into AppGlobals and preferences and then finishes and restarts this activity, so
 * the screen is built again.
 */
package com.lorsalor.personalfinance;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import unnamed.GeneralFunctions;

public class PreferencesGeneral
extends PreferenceActivity
{
	private Toast toast = null;
	
	private PreferenceScreen buildPreferenceScreen()
	{
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
		
		MultiLineListPreference listItem = new MultiLineListPreference(this);
		listItem.setEntries(R.array.languages);
		listItem.setEntryValues(R.array.languagesIDs);
		String title = (String)getText(R.string.language);
		// When the localized title differs from the English word, that word is prefixed, e.g. a
		// German title becomes Language - Sprache; in English only Language is shown.
		if (!title.equals("Language"))
		{
			title = "Language" + " - " + title;
		}
		else
		{
			title = "Language";
		}
		listItem.setDialogTitle(title);
		listItem.setKey("language");
		listItem.setTitle(title);
		// Empty default matches the empty string the listener stores for a null value.
		listItem.setDefaultValue("");
		listItem.setOnPreferenceChangeListener(
			new LanguagePreferenceListener(this));
		root.addPreference(listItem);
		
		listItem = new MultiLineListPreference(this);
		listItem.setEntries(R.array.searchLanguages);
		listItem.setEntryValues(R.array.searchLanguagesIDs);
		listItem.setDialogTitle(getText(R.string.search_language));
		listItem.setKey("searchlanguage");
		listItem.setTitle(getText(R.string.search_language));
		listItem.setDefaultValue("");
		listItem.setOnPreferenceChangeListener(
			new SearchLanguagePreferenceListener(this));
		root.addPreference(listItem);

		listItem = new MultiLineListPreference(this);
		listItem.setEntries(R.array.yesno);
		listItem.setEntryValues(R.array.yesnoIDs);
		listItem.setDialogTitle(R.string.use_proxy_to_get_map_data);
		listItem.setKey("mapSecuredConnection");
		listItem.setTitle(R.string.use_proxy_to_get_map_data);
		// Proxy use defaults to 0, street provider to 1 and satellite provider to 2; their
		// listeners parse these strings as integers.
		listItem.setDefaultValue("0");
		listItem.setOnPreferenceChangeListener(
			new SecureConnectionPreferenceListener(this));
		root.addPreference(listItem);

		listItem = new MultiLineListPreference(this);
		listItem.setEntries(R.array.mapProviders);
		listItem.setEntryValues(R.array.mapProvidersIDs);
		listItem.setDialogTitle(R.string.map_provider);
		listItem.setKey("mapProvider");
		listItem.setTitle(R.string.map_provider);
		listItem.setDefaultValue("1");
		listItem.setOnPreferenceChangeListener(
			new MapProviderPreferenceListener(this));
		root.addPreference(listItem);

		listItem = new MultiLineListPreference(this);
		listItem.setEntries(R.array.mapSatProviders);
		listItem.setEntryValues(R.array.mapSatProvidersIDs);
		listItem.setDialogTitle(R.string.satellite_map_provider);
		listItem.setKey("satelliteMapProvider");
		listItem.setTitle(R.string.satellite_map_provider);
		listItem.setDefaultValue("2");
		listItem.setOnPreferenceChangeListener(
			new SatelliteProviderPreferenceListener(this));
		root.addPreference(listItem);

		return root;
	}
	
	@Override protected void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		// Globals are loaded before the screen is built, so the listeners it attaches work on
		// initialized AppGlobals.
		GeneralFunctions.initGlobalsIfNeeded(this, getBaseContext());

		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		setPreferenceScreen(buildPreferenceScreen());
	}
}
