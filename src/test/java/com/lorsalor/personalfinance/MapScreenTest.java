/*
 * Robolectric tests that drive the map-picking MainActivity through intent extras, touch gestures,
 * button clicks and connectivity broadcasts. Each test then checks the map centre, the zoom, the
 * marker overlays, the area outline, the shown address and the static AppGlobals fields. reset and
 * the small static helpers are shared with the other test classes in the package, which call reset
 * from their own setup. Nearly every test opens the screen and first waits, through openAtHerzl or
 * AppTestSupport.waitFor, for the reverse lookup to deliver an address, because later assertions
 * are measured against that first result.
 */
package com.lorsalor.personalfinance;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polygon;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppGlobals;
import unnamed.MarkerOverlay;

@RunWith(RobolectricTestRunner.class)
public class MapScreenTest
{
	/**
	 * Address the lookup yields for the saved position 32.8129, 34.9991; openAtHerzl and several
	 * tests wait until the screen shows exactly this text.
	 */
	static final String HERZL = "Herzl 5, Hadar HaCarmel, Haifa, Israel";

	@Before
	public void setUp()
	{
		reset();
	}

	/**
	 * AppGlobals fields are static, so every test starts from the same values rather than from
	 * whatever an earlier test left: search provider 2, map type 1, fine location granted, no
	 * restart pending, own position 0,0 and empty languages. A test that needs another value
	 * changes the field after this runs.
	 */
	static void reset()
	{
		AppTestSupport.startStandIn();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		AppGlobals.searchProvider = 2;
		AppGlobals.mapType = 1;
		AppGlobals.mapProvider = 1;
		AppGlobals.satelliteMapProvider = 2;
		AppGlobals.secureConnection = 0;
		AppGlobals.restartRequired = false;
		AppGlobals.mapProviderChanged = false;
		AppGlobals.myLatitude = 0;
		AppGlobals.myLongitude = 0;
		AppGlobals.searchLanguage = "";
		AppGlobals.language = "";
	}

	/** Opens the map screen with string and double extras given as name, value pairs. */
	static ActivityController<MainActivity> open(Object... extras)
	{
		Intent intent = new Intent();
		// Arguments are read two at a time as name then value, so an odd count throws
		// ArrayIndexOutOfBoundsException. Any value that is not a Double is cast to String, so an
		// Integer would throw ClassCastException; open("M_savedLat", 32.8129) puts a double extra.
		for (int i = 0; i < extras.length; i += 2)
		{
			if (extras[i + 1] instanceof Double) intent.putExtra((String) extras[i], (Double) extras[i + 1]);
			else intent.putExtra((String) extras[i], (String) extras[i + 1]);
		}
		// setup drives create, start and resume, and settle then lets queued work finish before
		// the controller is returned.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		AppTestSupport.settle();
		return controller;
	}

	static MainActivity openAtHerzl()
	{
		MainActivity a = open("M_savedLat", 32.8129, "M_savedLon", 34.9991).get();
		// Blocks until the first reverse lookup has written the expected address, so callers never
		// act on an empty or interim text.
		assertTrue(AppTestSupport.waitFor(() -> address(a).equals(HERZL)));
		return a;
	}

	static String address(MainActivity a)
	{
		return MainActivity.getLocationAddressView(a).getText().toString();
	}

	static List<String> markers(MainActivity a)
	{
		List<String> titles = new ArrayList<>();
		// Each marker becomes its title, a space and the GeoPoint text of latitude, longitude and
		// altitude, for example "Action Location 32.8129,34.9991,0.0", which tests then look up
		// with contains.
		for (Overlay o : MainActivity.getMapView(a).getOverlays())
		{
			// The instanceof check sits in the loop condition, so overlays of any other type add
			// nothing to the list.
			for (int i = 0; o instanceof MarkerOverlay && i < ((MarkerOverlay) o).size(); i++)
			{
				titles.add(((MarkerOverlay) o).getItem(i).getTitle() + " " + ((MarkerOverlay) o).getItem(i).getPoint());
			}
		}
		return titles;
	}

	static boolean hasPolygon(MainActivity a)
	{
		return MainActivity.getMapView(a).getOverlays().stream().anyMatch(o -> o instanceof Polygon);
	}

	static void assertCentre(MainActivity a, double lat, double lon)
	{
		// The 1e-3 degree tolerance, about a hundred metres of latitude, absorbs rounding in the
		// map centre.
		IGeoPoint c = MainActivity.getMapView(a).getMapCenter();
		assertEquals(lat, c.getLatitude(), 1e-3);
		assertEquals(lon, c.getLongitude(), 1e-3);
	}

	static void touch(MapView map, int action, long down, float x, float y)
	{
		// Down and up share the same down time and get the current time as event time with meta
		// state 0, so the view reads them as one gesture.
		map.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	/** A single tap, confirmed once the double-tap timeout has passed. */
	static void tap(MapView map, float x, float y)
	{
		long down = SystemClock.uptimeMillis();
		touch(map, MotionEvent.ACTION_DOWN, down, x, y);
		touch(map, MotionEvent.ACTION_UP, down, x, y);
		// Advancing past the double-tap timeout lets the gesture detector confirm a single tap
		// instead of waiting for a second one; the extra 100 ms is margin.
		ShadowLooper.idleMainLooper(ViewConfiguration.getDoubleTapTimeout() + 100, MILLISECONDS);
	}

	static void longPress(MapView map, float x, float y)
	{
		long down = SystemClock.uptimeMillis();
		touch(map, MotionEvent.ACTION_DOWN, down, x, y);
		// The looper is advanced past the long-press plus tap timeouts while the finger is still
		// down, so the long press fires before ACTION_UP arrives.
		ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout() + 100, MILLISECONDS);
		touch(map, MotionEvent.ACTION_UP, down, x, y);
	}

	@Test
	public void opensOnSavedPositionWithMarkerAndAddress()
	{
		MainActivity a = openAtHerzl();
		// The screen opens centred on the saved coordinates, copies them into mapLat and places
		// the action-location marker there.
		assertCentre(a, 32.8129, 34.9991);
		assertEquals(32.8129, AppGlobals.mapLat, 1e-6);
		assertTrue(markers(a).toString(), markers(a).contains("Action Location 32.8129,34.9991,0.0"));
	}

	@Test
	public void opensOnSavedAddressWithItsArea()
	{
		MainActivity a = open("M_savedCity", "Haifa", "M_savedCountry", "Israel").get();
		assertTrue(AppTestSupport.waitFor(() -> address(a).equals("Haifa, Israel")));
		assertCentre(a, 32.8191, 34.9983);
		// Opening by city and country centres on the place found, sets zoom 13 and draws the
		// place's area as a Polygon overlay.
		assertEquals(13.0, MainActivity.getMapView(a).getZoomLevelDouble(), 0.01);
		assertTrue(markers(a).contains("Action Location 32.8191,34.9983,0.0"));
		assertTrue(hasPolygon(a));
	}

	@Test
	public void savedAddressNotFoundFallsBackToCityThenCountry()
	{
		// Here the street address finds nothing and the city resolves. In the second case the city
		// fails too, so the country is used and the screen lands on its capital's coordinates.
		MainActivity a = open("M_savedAddress", "Nowhere 9", "M_savedCity", "Haifa", "M_savedCountry", "Israel").get();
		assertTrue(AppTestSupport.waitFor(() -> address(a).equals("Haifa, Israel")));
		assertCentre(a, 32.8191, 34.9983);
		MainActivity b = open("M_savedAddress", "Nowhere 9", "M_savedCity", "Atlantis", "M_savedCountry", "France").get();
		assertTrue(AppTestSupport.waitFor(() -> address(b).startsWith("Paris")));
		assertCentre(b, 48.8535, 2.3484);
	}

	@Test
	public void tapAndLongPressShowTheAddressAndAreaOfThePoint()
	{
		MainActivity a = openAtHerzl();
		MapView map = MainActivity.getMapView(a);
		// Zoom 8 fixes the projection so each pixel maps to one known point. The expected mapLat
		// and mapLon are computed from the same projection rather than written as numbers.
		map.getController().setZoom(8.0);
		tap(map, 194, 359);
		assertTrue(AppTestSupport.waitFor(() -> address(a).equals("Ariel")));
		GeoPoint tapped = (GeoPoint) map.getProjection().fromPixels(194, 359);
		assertEquals(tapped.getLatitude(), AppGlobals.mapLat, 1e-5);
		assertEquals(tapped.getLongitude(), AppGlobals.mapLon, 1e-5);
		assertTrue("no area outline after the tap", hasPolygon(a));
		longPress(map, 150, 200);
		assertTrue(AppTestSupport.waitFor(() -> address(a).equals("Haifa, Israel")));
		GeoPoint pressed = (GeoPoint) map.getProjection().fromPixels(150, 200);
		assertEquals(pressed.getLatitude(), AppGlobals.mapLat, 1e-5);
		assertEquals(pressed.getLongitude(), AppGlobals.mapLon, 1e-5);
		assertTrue("no area outline after the long press", hasPolygon(a));
	}

	@Test
	public void historyMarkerTapPicksThePlace()
	{
		// History arrives as parallel arrays of latitudes, longitudes and counts, here one entry
		// each, under the key names the screen reads.
		Intent intent = new Intent().putExtra("M_savedLat", 32.8129).putExtra("M_savedLon", 34.9991)
			.putExtra("historeArrayLat", new double[] { 32.8329 }).putExtra("historeArrayLon", new double[] { 34.9991 })
			.putExtra("historyArrayCount", new int[] { 3 });
		MainActivity a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		assertTrue(AppTestSupport.waitFor(() -> address(a).equals(HERZL)));
		assertTrue(markers(a).toString(), markers(a).contains("History 32.8329,34.9991,0.0"));
		MapView map = MainActivity.getMapView(a);
		// Setting zoom 12 and then projecting the history point to pixels makes the tap land on
		// its marker whatever the opening zoom was.
		map.getController().setZoom(12.0);
		android.graphics.Point p = map.getProjection().toPixels(new GeoPoint(32.8329, 34.9991), null);
		tap(map, p.x, p.y - 5);
		assertTrue(AppTestSupport.waitFor(() -> address(a).equals("Haifa, Israel")));
		// Tapping a history marker toasts its title and moves both mapLat and actionLatitude to
		// the marker's exact latitude.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("History"));
		assertEquals(32.8329, AppGlobals.mapLat, 1e-9);
		assertEquals(32.8329, AppGlobals.actionLatitude, 1e-9);
	}

	@Test
	public void roundAndHomeButtonsCentreOnTheDevice()
	{
		// The device position is set before each click, so the round button and then the home
		// button must each read the current position rather than one kept from an earlier click.
		AppTestSupport.setDevicePosition(32.0755, 34.7748);
		MainActivity a = openAtHerzl();
		a.findViewById(R.id.fbutton).performClick();
		assertTrue(AppTestSupport.waitFor(() -> address(a).startsWith("Shufersal")));
		assertCentre(a, 32.0755, 34.7748);
		AppTestSupport.setDevicePosition(48.8583, 2.2945);
		a.findViewById(R.id.details_button_home).performClick();
		assertTrue(AppTestSupport.waitFor(() -> address(a).startsWith("Tour Eiffel")));
		assertCentre(a, 48.8583, 2.2945);
	}

	@Test
	public void confirmReturnsThePlaceAndCancelReturnsNothing()
	{
		MainActivity a = openAtHerzl();
		// Confirm finishes with RESULT_OK and returns address, city, country id and coordinates of
		// the shown place; cancel on a second screen finishes with RESULT_CANCELED.
		a.findViewById(R.id.details_button_confirm).performClick();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Intent data = shadowOf(a).getResultIntent();
		assertEquals(HERZL, data.getStringExtra("address"));
		assertEquals("Haifa", data.getStringExtra("city"));
		assertEquals(376L, data.getLongExtra("countryID", 0));
		assertEquals(32.8129, data.getDoubleExtra("lat", 0), 1e-6);
		assertEquals(34.9991, data.getDoubleExtra("lon", 0), 1e-6);
		MainActivity b = openAtHerzl();
		b.findViewById(R.id.details_button_cancel).performClick();
		assertTrue(b.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(b).getResultCode());
	}

	@Test
	public void switchTogglesSatelliteAndStreetMaps()
	{
		MainActivity a = openAtHerzl();
		MapView map = MainActivity.getMapView(a);
		View thumb = a.findViewById(R.id.map_switcher_thumb);
		// Each click flips mapType between 1 and 2, saves it as a string preference and swaps the
		// tile source class. Idling 500 ms lets the thumb slide to 68 dp, that is 68 × density
		// pixels, for satellite and back to 0 for street.
		a.findViewById(R.id.map_type_switcher).performClick();
		ShadowLooper.idleMainLooper(500, MILLISECONDS);
		assertEquals(2, AppGlobals.mapType);
		assertEquals("2", PreferenceManager.getDefaultSharedPreferences(a).getString("mapType", null));
		assertTrue(map.getTileProvider().getTileSource() instanceof ImageryTileSource);
		assertEquals(68 * a.getResources().getDisplayMetrics().density, thumb.getTranslationX(), 0.5);
		a.findViewById(R.id.map_type_switcher).performClick();
		ShadowLooper.idleMainLooper(500, MILLISECONDS);
		assertEquals(1, AppGlobals.mapType);
		assertTrue(map.getTileProvider().getTileSource() instanceof StreetTileSource);
		assertEquals(0, thumb.getTranslationX(), 0.5);
	}

	@Test
	public void remarkShowsWhileOfflineAndOnlyChangesWithTheNetwork()
	{
		MainActivity a = openAtHerzl();
		TextView remark = a.findViewById(R.id.screen_remark);
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		assertEquals(View.INVISIBLE, remark.getVisibility());
		// A plain connectivity broadcast leaves the remark hidden, and only one carrying
		// EXTRA_NO_CONNECTIVITY shows it while no network is active. Repeating that broadcast with
		// no change does not rewrite the text, which is why the cleared text stays empty.
		// Restoring the network and broadcasting again hides the remark.
		shadowOf(cm).setActiveNetworkInfo(null);
		a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
		assertEquals(View.INVISIBLE, remark.getVisibility());
		broadcast(a);
		assertEquals(View.VISIBLE, remark.getVisibility());
		assertEquals("No internet connection", remark.getText().toString());
		remark.setText("");
		broadcast(a);
		assertEquals("", remark.getText().toString());
		shadowOf(cm).setActiveNetworkInfo(online);
		broadcast(a);
		assertEquals(View.INVISIBLE, remark.getVisibility());
	}

	static void broadcast(Activity a)
	{
		// EXTRA_NO_CONNECTIVITY is always true here whatever the real state; idling afterwards
		// lets the receiver run before the caller asserts.
		a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void addressLookupsRepeatWhenTheMapOrOwnPositionMovedMeanwhile()
	{
		// With search provider 1, and AsyncTask work held in a PausedExecutorService, the test
		// decides when lookups run.
		AppGlobals.searchProvider = 1;
		AppTestSupport.setDevicePosition(32.8129, 34.9991);
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		MainActivity a = openAtHerzl();
		tap(MainActivity.getMapView(a), 100, 100);
		background.runAll();
		// The positions change after the first lookups have run but before their results reach the
		// main thread.
		AppGlobals.mapLat = AppGlobals.myLatitude = 32.0755;
		AppGlobals.mapLon = AppGlobals.myLongitude = 34.7748;
		ShadowLooper.idleMainLooper();
		// Those finished results were for positions that have since moved, so neither the shown
		// address nor myAddress changes. The second runAll runs the repeated lookups, whose
		// results then replace both.
		assertEquals(HERZL, address(a));
		assertEquals(HERZL, AppGlobals.myAddress);
		background.runAll();
		ShadowLooper.idleMainLooper();
		assertTrue(address(a), address(a).startsWith("Shufersal"));
		assertTrue(AppGlobals.myAddress, AppGlobals.myAddress.startsWith("Shufersal"));
	}
}
