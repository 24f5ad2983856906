/*
 * Robolectric tests of GetCurrentLocation. With a device position, it returns a fixed Haifa place
 * as its result. With no provider, it shows instructions whose buttons open the location settings,
 * retry, or cancel. Results arrive from background work, so the checks wait for the activity to
 * finish before reading them.
 */
package com.lorsalor.personalfinance;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.AppGlobals;

@RunWith(RobolectricTestRunner.class)
public class GetCurrentLocationTest
{
	@Before
	public void setUp()
	{
		AppTestSupport.startStandIn();
		// Static AppGlobals outlive a test, and the retry test switches to provider 1, so each
		// test starts again from 2.
		AppGlobals.searchProvider = 2;
	}

	private static void assertHaifaReturned(GetCurrentLocation a)
	{
		// Finishing follows setResult, so once it is seen the result code and intent are in place.
		assertTrue(AppTestSupport.waitFor(a::isFinishing));
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Intent data = shadowOf(a).getResultIntent();
		// countryID is read as a long, matching the long extra that returnLocationResult puts.
		assertEquals(376L, data.getLongExtra("countryID", 0));
		assertEquals("Haifa", data.getStringExtra("city"));
		assertEquals("Herzl 5, Hadar HaCarmel, Haifa, Israel", data.getStringExtra("address"));
		assertEquals("Israel", data.getStringExtra("countryName"));
		// The coordinates should come back exactly as set; the tolerance only covers double
		// comparison.
		assertEquals(32.8129, data.getDoubleExtra("lat", 0), 1e-9);
		assertEquals(34.9991, data.getDoubleExtra("lon", 0), 1e-9);
	}

	@Test
	public void returnsTheAddressOfTheDevicePosition()
	{
		AppTestSupport.setDevicePosition(32.8129, 34.9991);
		GetCurrentLocation a = Robolectric.buildActivity(GetCurrentLocation.class).setup().get();
		assertHaifaReturned(a);
		// the tracker has read its position and asks for no more updates
		LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
		assertTrue(shadowOf(lm).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
	}

	@Test
	public void withoutProviderShowsInstructionsWithShowMeRetryAndCancel()
	{
		AppTestSupport.setNoLocationProvider();
		GetCurrentLocation a = Robolectric.buildActivity(GetCurrentLocation.class).setup().get();
		assertEquals("Could not detect the current location.\n\n1- Enable the location service in your device.",
			((TextView) a.findViewById(R.id.explanations_textview)).getText().toString());
		assertEquals("2- Reboot your device and then try again.",
			((TextView) a.findViewById(R.id.explanations_textview2)).getText().toString());
		a.findViewById(R.id.btn_showme).performClick();
		// Only the settings screen is opened; the activity stays, so Retry can run on it next.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
		assertFalse(a.isFinishing());

		// Retry re-checks the device; the task path (provider 1) then returns the place
		AppGlobals.searchProvider = 1;
		AppTestSupport.setDevicePosition(32.8129, 34.9991);
		a.findViewById(R.id.btnR).performClick();
		assertHaifaReturned(a);

		AppTestSupport.setNoLocationProvider();
		// The first activity has finished, so a fresh one is built with no provider again to try
		// cancel.
		a = Robolectric.buildActivity(GetCurrentLocation.class).setup().get();
		a.findViewById(R.id.btnL).performClick();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
	}
}
