/*
 * Robolectric tests of the PreferencesGeneral settings screen. Each list choice is fed straight to
 * its change listener, and the test then checks the saved preference, the matching AppGlobals
 * field, and whether settings restarted itself by finishing and starting its own intent again. One
 * test also follows the map screen as it returns from settings and is rebuilt with the new map
 * provider.
 */
package com.lorsalor.personalfinance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import unnamed.AppGlobals;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
	@Before
	public void setUp()
	{
		MapScreenTest.reset();
	}

	/**
	 * The application's default store, the same one the screens read and write.
	 */
	static SharedPreferences prefs()
	{
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Picks a value as the list dialog would. */
	static void choose(PreferencesGeneral settings, String key, String value)
	{
		ListPreference list = (ListPreference) settings.findPreference(key);
		// Calling the listener directly skips the write ListPreference makes on its own when the
		// listener accepts. Any value found in prefs afterwards was therefore written by the
		// listener.
		list.getOnPreferenceChangeListener().onPreferenceChange(list, value);
	}

	@Test
	public void mapProviderChoiceRestartsSettingsAndRebuildsTheMapOnReturn()
	{
		ActivityController<MainActivity> controller = MapScreenTest.open("M_savedLat", 32.8129, "M_savedLon", 34.9991);
		MainActivity map = controller.get();
		PreferencesGeneral settings = Robolectric.buildActivity(PreferencesGeneral.class, new Intent()).setup().get();
		choose(settings, "mapProvider", "2");
		assertEquals(2, AppGlobals.mapProvider);
		assertEquals("2", prefs().getString("mapProvider", null));
		assertTrue(settings.isFinishing());
		// filterEquals compares action, data, type, component and categories but not extras, so
		// this proves only that the same screen was started again.
		assertTrue(settings.getIntent().filterEquals(shadowOf(settings).getNextStartedActivity()));
		assertTrue(AppGlobals.restartRequired);
		// Started after the settings' own restart, so the result goes back to the map screen.
		shadowOf(map).clickMenuItem(R.id.action_settings);
		ShadowActivity.IntentForResult request = shadowOf(map).getNextStartedActivityForResult();
		assertEquals(PreferencesGeneral.class.getName(), request.intent.getComponent().getClassName());
		assertEquals(1, request.requestCode);
		// Even a cancelled result makes the map screen recreate itself. controller.get() then
		// holds a new instance whose tile source is the provider 2 street source, and both restart
		// flags are cleared.
		shadowOf(map).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		AppTestSupport.settle();
		assertNotSame(map, controller.get());
		assertEquals("EsriStreet", MainActivity.getMapView(controller.get()).getTileProvider().getTileSource().name());
		assertFalse(AppGlobals.restartRequired);
		assertFalse(AppGlobals.mapProviderChanged);
	}

	@Test
	public void eachChoiceIsSavedSetsItsGlobalAndRestartsSettings()
	{
		PreferencesGeneral settings = Robolectric.buildActivity(PreferencesGeneral.class, new Intent()).setup().get();
		// Each pair is a preference key and the value picked. After every choice the loop checks
		// that it was saved as a string and that settings started itself again.
		String[][] choices = { { "satelliteMapProvider", "1" }, { "mapSecuredConnection", "1" }, { "searchlanguage", "fr" }, { "language", "en" } };
		for (String[] choice : choices)
		{
			choose(settings, choice[0], choice[1]);
			assertEquals(choice[0], choice[1], prefs().getString(choice[0], null));
			assertTrue(choice[0], settings.getIntent().filterEquals(shadowOf(settings).getNextStartedActivity()));
		}
		assertEquals(1, AppGlobals.satelliteMapProvider);
		assertEquals(1, AppGlobals.secureConnection);
		assertEquals("fr", AppGlobals.searchLanguage);
		assertEquals("en", AppGlobals.language);
		assertTrue(settings.isFinishing());
	}

	@Test
	public void invalidMapProviderChangesNothing()
	{
		PreferencesGeneral settings = Robolectric.buildActivity(PreferencesGeneral.class, new Intent()).setup().get();
		// A value that is not a provider number leaves the global, the saved "1" and the restart
		// flag as they were; settings neither finishes nor starts anything.
		choose(settings, "mapProvider", "x");
		assertEquals(1, AppGlobals.mapProvider);
		assertEquals("1", prefs().getString("mapProvider", null));
		assertFalse(AppGlobals.restartRequired);
		assertFalse(settings.isFinishing());
		assertNull(shadowOf(settings).getNextStartedActivity());
	}
}
