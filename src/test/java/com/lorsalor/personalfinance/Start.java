/*
 * Test used as a launcher: it starts one activity, or only a home-screen widget, as the system
 * would, and prints what results instead of asserting. run reads system properties, sets up the
 * device, builds the intent from key=value text through bundle, and prints through the two print
 * overloads. When a result is given, the first screen the activity starts is answered with
 * RESULT_OK, so the activity's reaction is printed as well.
 */
package com.lorsalor.personalfinance;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.MarkerOverlay;

/**
 * Starts one entry of the app as Android would, under Robolectric with the stand-in servers, and
 * prints what the screen shows. Run through Maven, for example:
 * mvn -B -q test -Dtest=Start -Dentry=MainActivity -Dextras=M_savedCity=Haifa -Dposition=32.8129,34.9991
 * Properties: entry (an activity's class name, or PersonalFinanceWidgetProvider), extras and
 * result (key=value pairs, comma separated), data (the intent's URI), hw (HandWallet's version),
 * position (lat,lon of the device). Values: 12 int, 12L long, 1.5 double, true/false, else text.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	@Test
	public void run() throws Exception
	{
		// entry must be set, since a null value fails at the first equals. Any name other than the
		// widget provider is loaded as a class in this package and must extend Activity.
		String entry = System.getProperty("entry");
		AppTestSupport.startStandIn();
		// hw must parse as an integer, and position must be "lat,lon" with a comma. Without a
		// position the device gets no location provider at all.
		if (System.getProperty("hw") != null) AppTestSupport.installHandWallet(Integer.parseInt(System.getProperty("hw")));
		String position = System.getProperty("position");
		if (position != null) AppTestSupport.setDevicePosition(Double.parseDouble(position.split(",")[0]), Double.parseDouble(position.split(",")[1]));
		else AppTestSupport.setNoLocationProvider();

		Intent intent = new Intent().putExtras(bundle(System.getProperty("extras")));
		if (System.getProperty("data") != null) intent.setData(Uri.parse(System.getProperty("data")));
		// The home screen creates the widget before it starts the widget's configuration.
		AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
		// widgetId stays 0 for entries that are not widget entries, which is how the final block
		// knows no widget was made.
		int widgetId = 0;
		if (entry.equals("PersonalFinanceWidgetProvider") || entry.equals("PersonalFinanceWidgetConfiguration"))
		{
			// The widget exists and its id is in the intent before any activity starts; for the
			// provider entry alone no activity is started.
			widgetId = shadowOf(manager).createWidget(PersonalFinanceWidgetProvider.class, R.layout.personalfinance);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		}
		if (!entry.equals("PersonalFinanceWidgetProvider"))
		{
			Class<? extends Activity> type = Class.forName("com.lorsalor.personalfinance." + entry).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			AppTestSupport.settle();
			// Only the first intent the activity started is taken. After it is answered,
			// getNextStartedActivity reports what the activity started in response.
			Intent started = shadowOf(activity).getNextStartedActivity();
			if (started != null && System.getProperty("result") != null)
			{
				// The started screen answers with the given result.
				print(activity, started);
				// The earlier print shows the screen before the answer, and the final print shows
				// it after.
				shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().putExtras(bundle(System.getProperty("result"))));
				AppTestSupport.settle();
				started = shadowOf(activity).getNextStartedActivity();
			}
			print(activity, started);
		}
		if (widgetId != 0)
		{
			System.out.println("widget " + widgetId + ":");
			// The widget's views as the shadow manager inflated them, printed by the same rules as
			// an activity's views.
			print(shadowOf(manager).getViewFor(widgetId), "  ");
		}
	}

	private static void print(Activity activity, Intent started)
	{
		System.out.println(activity.getClass().getSimpleName() + ":");
		// A preference screen lists each top-level preference with its saved value, null when
		// unset; other activities print the views under the content frame.
		if (activity instanceof PreferenceActivity)
		{
			PreferenceScreen screen = ((PreferenceActivity) activity).getPreferenceScreen();
			for (int i = 0; i < screen.getPreferenceCount(); i++)
			{
				Preference p = screen.getPreference(i);
				System.out.println("  " + p.getTitle() + ": " + p.getSharedPreferences().getAll().get(p.getKey()));
			}
		}
		else if (activity.getWindow().getDecorView().findViewById(android.R.id.content) != null)
		{
			print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
		}
		if (activity instanceof MainActivity)
		{
			MapView map = MainActivity.getMapView((MainActivity) activity);
			System.out.println("  map centre " + map.getMapCenter() + ", zoom " + map.getZoomLevelDouble() + ", tiles " + map.getTileProvider().getTileSource().name());
			for (Overlay overlay : map.getOverlays())
			{
				String text = overlay.getClass().getSimpleName();
				if (overlay instanceof MarkerOverlay)
				{
					for (int i = 0; i < ((MarkerOverlay) overlay).size(); i++)
					{
						OverlayItem item = ((MarkerOverlay) overlay).getItem(i);
						text += " [" + item.getTitle() + " " + item.getPoint() + "]";
					}
				}
				System.out.println("  overlay " + text);
			}
		}
		// ShadowToast keeps the latest toast of the whole run, so the printed toast may have come
		// from an earlier screen.
		if (ShadowToast.getTextOfLatestToast() != null) System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
		if (started != null) System.out.println("  started: " + started + " " + started.getExtras());
		if (activity.isFinishing()) System.out.println("  finished: result " + shadowOf(activity).getResultCode() + " " + (shadowOf(activity).getResultIntent() == null ? "" : shadowOf(activity).getResultIntent().getExtras()));
	}

	/** Texts of the visible views, and which images show. */
	private static void print(View view, String indent)
	{
		// An invisible or gone view ends the walk for its whole subtree, so children of a hidden
		// container are never printed.
		if (view == null || view.getVisibility() != View.VISIBLE) return;
		// Empty text views print nothing. Images are named by their resource entry name, so an
		// image without an id or a drawable is skipped.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null && view.getId() != View.NO_ID)
			System.out.println(indent + "image " + view.getResources().getResourceEntryName(view.getId()));
		// The map's children are not walked, because the map itself is printed separately for
		// MainActivity.
		if (view instanceof ViewGroup && !(view instanceof MapView))
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
		}
	}

	private static Bundle bundle(String pairs)
	{
		Bundle bundle = new Bundle();
		if (pairs == null) return bundle;
		// Pairs split on commas, so a value cannot contain one. A pair without '=' makes
		// substring(0, -1) throw.
		for (String pair : pairs.split(","))
		{
			String key = pair.substring(0, pair.indexOf('=')), value = pair.substring(pair.indexOf('=') + 1);
			// Types follow the patterns tried in order: "12" int, "12L" long, ".5" or "1.5" double
			// ("1." stays text), "true"/"false" boolean, anything else, "" included, a string. A
			// digit string beyond int range throws NumberFormatException.
			if (value.matches("-?\\d+")) bundle.putInt(key, Integer.parseInt(value));
			else if (value.matches("-?\\d+L")) bundle.putLong(key, Long.parseLong(value.substring(0, value.length() - 1)));
			else if (value.matches("-?\\d*\\.\\d+")) bundle.putDouble(key, Double.parseDouble(value));
			else if (value.equals("true") || value.equals("false")) bundle.putBoolean(key, Boolean.parseBoolean(value));
			else bundle.putString(key, value);
		}
		return bundle;
	}
}
