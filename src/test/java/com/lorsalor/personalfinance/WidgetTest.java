/*
 * Robolectric tests of the home-screen widget. The configuration activity asks for a place and
 * stores it, the provider draws the stored place, and the pressed activity forwards it. All three
 * share state through default shared preferences whose keys end in the widget id, such as wa7,
 * wc7, lat7, sv7 and svs7 for widget 7, so each test reads and writes under its own id.
 */
package com.lorsalor.personalfinance;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest
{
	/**
	 * Both are set in setUp; prefs is the default store every widget class reads.
	 */
	private Context context;
	private SharedPreferences prefs;

	@Before
	public void setUp()
	{
		AppTestSupport.startStandIn();
		context = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	private static Intent configure(int id)
	{
		// Only the widget id is carried, as the home screen sends it.
		return new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
	}

	@Test
	public void configurationSavesTheChosenPlaceAndStreetView()
	{
		// installHandWallet(26) lets the configuration send its location request; the next test
		// shows that without it PersonalFinanceNoHW opens instead.
		AppTestSupport.installHandWallet(26);
		PersonalFinanceWidgetConfiguration a = Robolectric.buildActivity(PersonalFinanceWidgetConfiguration.class, configure(7)).setup().get();
		ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("lorsalor.handwallet.intent.LOCATION", asked.intent.getAction());

		Intent place = new Intent().putExtra("countryID", 376L).putExtra("city", "Haifa").putExtra("address", "Herzl 5")
			.putExtra("countryName", "Israel").putExtra("stateName", "Haifa District").putExtra("lat", 32.8129).putExtra("lon", 34.9991);
		// Each result extra is saved under a key ending in 7. lat and lon are stored as floats, so
		// they are compared as floats with zero tolerance.
		shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, place);
		assertEquals(376L, prefs.getLong("wcid7", 0));
		assertEquals("Haifa", prefs.getString("wc7", null));
		assertEquals("Herzl 5", prefs.getString("wa7", null));
		assertEquals("Israel", prefs.getString("wcn7", null));
		assertEquals("Haifa District", prefs.getString("wsn7", null));
		assertEquals(32.8129f, prefs.getFloat("lat7", 0), 0);
		assertEquals(34.9991f, prefs.getFloat("lon7", 0), 0);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(7, shadowOf(a).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));

		// The street-view image arrives after the result. svs7 turns 1 once sv7 holds Base64 text
		// whose decoded bytes begin FF D8, the JPEG start-of-image marker.
		assertTrue(AppTestSupport.waitFor(() -> prefs.getInt("svs7", 0) == 1));
		byte[] jpeg = Base64.decode(prefs.getString("sv7", ""), Base64.DEFAULT);
		assertTrue(jpeg.length > 2 && (jpeg[0] & 0xff) == 0xff && (jpeg[1] & 0xff) == 0xd8);
	}

	@Test
	public void configurationWithoutHandWalletExplains()
	{
		PersonalFinanceWidgetConfiguration a = Robolectric.buildActivity(PersonalFinanceWidgetConfiguration.class, configure(7)).setup().get();
		assertEquals(PersonalFinanceNoHW.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	private View update(ShadowAppWidgetManager manager, int id)
	{
		// The update broadcast goes straight to a fresh provider instance for one id, and the view
		// comes from what the manager inflated.
		Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id });
		new PersonalFinanceWidgetProvider().onReceive(context, update);
		return manager.getViewFor(id);
	}

	private static String address(View widget)
	{
		return ((TextView) widget.findViewById(R.id.address)).getText().toString();
	}

	@Test
	public void updateDrawsTheSavedPlaceAndStreetView()
	{
		ShadowAppWidgetManager manager = shadowOf(AppWidgetManager.getInstance(context));
		int id = manager.createWidget(PersonalFinanceWidgetProvider.class, R.layout.personalfinance);
		// An 8×8 bitmap compressed at quality 100 gives a real JPEG to store under sv.
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
		prefs.edit().putString("wa" + id, "Herzl 5").putString("wc" + id, "Haifa").putString("wsn" + id, "Haifa District")
			.putString("wcn" + id, "Israel").putFloat("lat" + id, 32.5f).putFloat("lon" + id, 35f)
			.putString("sv" + id, Base64.encodeToString(jpeg.toByteArray(), Base64.DEFAULT)).commit();
		View widget = update(manager, id);
		// With address and city saved, the text is the address, a newline and the city. The image
		// stays empty because svs is not 1.
		assertEquals("Herzl 5\nHaifa", address(widget));
		assertNull(((ImageView) widget.findViewById(R.id.streetview)).getDrawable());

		// Without address, city and state, the text falls back to country and coordinates, with
		// float 35f printed as 35.0; svs 1 lets the stored image show.
		prefs.edit().remove("wa" + id).remove("wc" + id).remove("wsn" + id).putInt("svs" + id, 1).commit();
		widget = update(manager, id);
		assertEquals("Israel\nLat:32.5\nLon:35.0", address(widget));
		assertNotNull(((ImageView) widget.findViewById(R.id.streetview)).getDrawable());

		prefs.edit().clear().commit();
		// With nothing saved for the id, the widget shows its fixed unknown text.
		assertEquals("Unknown location", address(update(manager, id)));

		// a press opens PersonalFinanceWidgetPressed on this widget's data URI
		update(manager, id).findViewById(R.id.personalfinance).performClick();
		Intent pressed = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PersonalFinanceWidgetPressed.class.getName(), pressed.getComponent().getClassName());
		assertEquals("URI_SCHEME://widget/id/" + id, pressed.getDataString());
	}

	private PersonalFinanceWidgetPressed press(int id)
	{
		// The press screen finds its widget by the id at the end of the data URI.
		Intent intent = new Intent(context, PersonalFinanceWidgetPressed.class).setData(Uri.parse("URI_SCHEME://widget/id/" + id));
		return Robolectric.buildActivity(PersonalFinanceWidgetPressed.class, intent).setup().get();
	}

	@Test
	public void pressOpensHandWalletOnTheSavedPlace()
	{
		// 32.5 and 35 are exact in binary floating point, so widening them into the double extras
		// gives 32.5 and 35.0 and zero tolerance holds.
		prefs.edit().putLong("wcid12", 376).putString("wc12", "Haifa").putString("wa12", "Herzl 5")
			.putFloat("lat12", 32.5f).putFloat("lon12", 35f).commit();
		// Before installHandWallet the press opens PersonalFinanceNoHW.
		PersonalFinanceWidgetPressed a = press(12);
		assertEquals(PersonalFinanceNoHW.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		AppTestSupport.installHandWallet(26);
		a = press(12);
		// Once installed, an explicit intent to that package carries HWIntent 1 and the saved
		// place, and the press screen finishes.
		Intent hw = shadowOf(a).getNextStartedActivity();
		assertEquals("lorsalor.handwallet", hw.getComponent().getPackageName());
		assertEquals(1, hw.getIntExtra("HWIntent", 0));
		assertEquals(376L, hw.getLongExtra("HWCountryID", 0));
		assertEquals("Haifa", hw.getStringExtra("HWCity"));
		assertEquals("Herzl 5", hw.getStringExtra("HWAddress"));
		assertEquals(32.5, hw.getDoubleExtra("HWLat", 0), 0);
		assertEquals(35.0, hw.getDoubleExtra("HWLon", 0), 0);
		assertTrue(a.isFinishing());
	}
}
