/*
 * Robolectric tests of the map screen's search box, reusing MapScreenTest's reset, openAtHerzl,
 * markers and assertCentre. A query is typed and the search button clicked, and the outcome is
 * read from the latest toast and the marker overlays.
 */
package com.lorsalor.personalfinance;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppGlobals;

@RunWith(RobolectricTestRunner.class)
public class MapSearchTest
{
	@Before
	public void setUp()
	{
		MapScreenTest.reset();
	}

	static void search(MainActivity a, String text)
	{
		((EditText) a.findViewById(R.id.search_edittext)).setText(text);
		a.findViewById(R.id.search_button).performClick();
	}

	static boolean toastShown(String text)
	{
		// Calling equals on the expected text gives false rather than a NullPointerException when
		// no toast has been shown yet.
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void searchMarksResultsAndZoomsToTheNearestOrToastsWhenEmptyOfflineOrNotFound()
	{
		AppTestSupport.setDevicePosition(48.8583, 2.2945);
		MainActivity a = MapScreenTest.openAtHerzl();
		search(a, "");
		assertTrue(toastShown("Enter the name or address of the place"));
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network the search only toasts; settle then proves no result marker
		// arrives later.
		shadowOf(cm).setActiveNetworkInfo(null);
		search(a, "Paris");
		assertTrue(toastShown("No internet connection"));
		AppTestSupport.settle();
		assertFalse(MapScreenTest.markers(a).toString().contains("Paris"));
		shadowOf(cm).setActiveNetworkInfo(online);
		// Zoom 5 is set first so that the later zoom above 15 proves the screen zoomed in on a
		// result.
		MainActivity.getMapView(a).getController().setZoom(5.0);
		search(a, "Paris");
		assertTrue(AppTestSupport.waitFor(() -> MapScreenTest.markers(a).contains("Paris 48.8535,2.3484,0.0")));
		assertTrue(MapScreenTest.markers(a).contains("Tour Eiffel 48.8583,2.2945,0.0"));
		// Idling 2000 ms lets the camera animation finish; the centre then matches the result
		// nearest the device position set at the start, not the first result listed.
		ShadowLooper.idleMainLooper(2000, MILLISECONDS);
		MapScreenTest.assertCentre(a, 48.8583, 2.2945);
		assertTrue(MainActivity.getMapView(a).getZoomLevelDouble() > 15);
		search(a, "Atlantis");
		assertTrue(AppTestSupport.waitFor(() -> toastShown("No results")));
	}

	@Test
	public void placesSearchRadiusWidensAsTheMapZoomsOut()
	{
		// With search provider 1 the place search around the map centre finds nothing at the
		// opening zoom. After zooming out to 10, the same query reaches a place about 0.74 degrees
		// of latitude further south.
		AppGlobals.searchProvider = 1;
		MainActivity a = MapScreenTest.openAtHerzl();
		search(a, "Shufersal");
		assertTrue(AppTestSupport.waitFor(() -> toastShown("No results")));
		assertFalse(MapScreenTest.markers(a).toString().contains("Shufersal"));
		MainActivity.getMapView(a).getController().setZoom(10.0);
		search(a, "Shufersal");
		assertTrue(AppTestSupport.waitFor(() -> MapScreenTest.markers(a).contains("Shufersal 32.075499,34.7748,0.0")));
	}
}
