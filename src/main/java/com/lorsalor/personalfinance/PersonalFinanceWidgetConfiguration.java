/*
 * Configuration activity for a newly placed home-screen widget. onCreate reads the widget ID and
 * calls selectLocation. If the companion app's version code is 26 or higher, it asks that app for
 * a location through a custom intent action; if not, it opens PersonalFinanceNoHW and checks the
 * version again when that screen returns. A successful location is saved to the default shared
 * preferences under keys ending in the widget ID. It may also start a background street-view
 * fetch, then redraws the widget through PersonalFinanceWidgetProvider.updateOneWidget and returns
 * RESULT_OK with the widget ID. Every other outcome finishes without setting a result.
 */
package com.lorsalor.personalfinance;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import unnamed.GeneralFunctions;

public class PersonalFinanceWidgetConfiguration extends Activity
{
    /**
     * Request codes that tell the two sub-activity results apart in onActivityResult.
     */
    private final int REQUEST_LOCATION = 1;
    private final int REQUEST_NOHW = 2;
	private int widgetId;
	private int heading;
	private long countryId;
	private long stateId = 0;
	private int pitch = 0;
	private Toast waitToast;

	/**
	 * The widget host expects EXTRA_APPWIDGET_ID echoed back with RESULT_OK. This runs only after
	 * the widget has been redrawn.
	 */
	private void finishWithWidgetId()
	{
		// Return the configuration which has been created
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		setResult(RESULT_OK, resultValue);
		finish();
	}
	
	private void fetchStreetView(boolean updateTS, double latd, double lond)
	{
        // The fetch runs on its own thread so this call returns at once, and the
        // WidgetConfigurationHandler built on this activity goes with it.
        WidgetConfigurationHandler handler = new WidgetConfigurationHandler(this);
        StreetViewFetcher runnable = new StreetViewFetcher(this, latd, lond, handler);
		new Thread(runnable).start();
	}
	
	/**
	 * Returns 0 once the request has started and the wait toast is showing. Returns -1 if the
	 * intent could not be built or started, for example ActivityNotFoundException when nothing
	 * handles the action.
	 */
	private int requestLocation()
	{
		int ret = -1;
		Intent curlocIntent = null;
		try { curlocIntent = new Intent("lorsalor.handwallet.intent.LOCATION"); }
    	catch (Exception ecurloc)
    	{
            GeneralFunctions.logError("PersonalFinanceWidgetConfiguration.newLocation-1", ecurloc.toString());
    	}

    	if (curlocIntent != null)
    	{
    		try
    		{
    			this.startActivityForResult(curlocIntent, this.REQUEST_LOCATION);
    			this.waitToast.setText(R.string.wait);
    			this.waitToast.show();
    			ret = 0;
    		}
    		catch (ActivityNotFoundException enfoundcurloc)
    		{
    			GeneralFunctions.logError("PersonalFinanceWidgetConfiguration.newLocation-2", enfoundcurloc.toString());
    		}
    		catch (Exception ecurloc)
    		{
    			GeneralFunctions.logError("PersonalFinanceWidgetConfiguration.newLocation-3", ecurloc.toString());
    		}
    	}
    	return ret;
	}
	
	/**
	 * Version 26 or later requests a location directly. Otherwise, closeIfNoHW true just closes,
	 * and false opens the explanation screen and waits for REQUEST_NOHW.
	 */
	private void selectLocation(boolean closeIfNoHW)
	{
		int hwVersion = GeneralFunctions.getAppVersionCode(this, "lorsalor.handwallet");
		// A negative version code fails this test just like a version below 26.
		if ((hwVersion >= 0) && (hwVersion >= 26))
		{
			requestLocation();
			GeneralFunctions.logInfo("PersonalFinanceWidgetConfiguration.selectLocation", "selectCategory "+widgetId);
		}
		else
		{
			GeneralFunctions.logInfo("PersonalFinanceWidgetConfiguration.selectLocation", "hwVersion="+hwVersion);
			if (closeIfNoHW) this.finish();
			else
			{
				try
				{
					// Handwallet is missing or too old: explain it to the user
					Intent intent = new Intent(this, PersonalFinanceNoHW.class);
					this.startActivityForResult(intent, this.REQUEST_NOHW);
				}
				catch (Exception e)
				{
					GeneralFunctions.logError("PersonalFinanceWidgetConfiguration.selectLocation", e.toString());
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		GeneralFunctions.logInfo("PersonalFinanceWidgetConfiguration.onActivityResult", "requestCode="+requestCode+", resultCode="+resultCode);
		if (requestCode == this.REQUEST_LOCATION)
		{
			if (resultCode == RESULT_OK)
			{
		            // stateID is read only when countryID is positive. For example, countryID 0
		            // stores stateID 0 even if the result carries a state.
		            long countryID = data.getLongExtra("countryID", 0);
					long stateID = countryID > 0 ? data.getLongExtra("stateID", 0) : 0;
					String city = data.getStringExtra("city");
			        // Null city and address are stored as "". countryName and stateName are stored
			        // as received, and updateOneWidget turns a null read into "".
			        city = city != null ? city : "";
					String address = data.getStringExtra("address");
			        address = address != null ? address : "";
					String countryName = data.getStringExtra("countryName");
					String stateName = data.getStringExtra("stateName");
					double lat = data.getDoubleExtra("lat", 0);
					double lon = data.getDoubleExtra("lon", 0);
					
					// Each key is a prefix plus the widget ID, for example "wcid42" for widget 42.
					// PersonalFinanceWidgetPressed and PersonalFinanceWidgetProvider read these
					// same keys.
					GeneralFunctions.saveLongPreference(this, "wcid"+widgetId, countryID);
					GeneralFunctions.saveLongPreference(this, "wsid"+widgetId, stateID);
					GeneralFunctions.saveStringPreference(this, "wc"+widgetId, city);
					GeneralFunctions.saveStringPreference(this, "wa"+widgetId, address);
					GeneralFunctions.saveStringPreference(this, "wcn"+widgetId, countryName);
					GeneralFunctions.saveStringPreference(this, "wsn"+widgetId, stateName);
					// Coordinates are stored as floats, about 7 significant digits, and all
					// readers read them back as floats.
					GeneralFunctions.saveFloatPreference(this, "lat"+widgetId, (float)lat);
					GeneralFunctions.saveFloatPreference(this, "lon"+widgetId, (float)lon);
					// (0, 0) is treated as "no position", so a street-view fetch starts only if at
					// least one coordinate is non-zero.
					if ((lat != 0) || (lon != 0))
					{
               			this.fetchStreetView(true, lat, lon);
					}
					
				// The widget is redrawn from the values just saved before the result goes back to
				// the host.
				PersonalFinanceWidgetProvider.updateOneWidget(this, this.widgetId);
		        this.finishWithWidgetId();
			}
			else this.finish();
		}
		else if (requestCode == this.REQUEST_NOHW)
		{
			// The version is checked again whatever resultCode the explanation screen returned. 26
			// or higher goes on to the location request; anything lower finishes.
			int hwVersion = GeneralFunctions.getAppVersionCode(this, "lorsalor.handwallet");
			if (hwVersion >= 26) this.requestLocation();
			else this.finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.waitToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		Bundle extras = getIntent().getExtras();
        // Without extras, widgetId stays 0.
        if (extras != null) {
            this.widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        SharedPreferences globalPreferences = null;
		try { globalPreferences = PreferenceManager.getDefaultSharedPreferences(this); } catch (Exception epref) { }
		// countryId is -1 when this widget has never been configured. An exception here is
		// swallowed and leaves it at 0.
		try { this.countryId = globalPreferences.getLong("wcid"+this.widgetId, -1); } catch (Exception eCountryId) { }

		this.selectLocation(false);
	}

	static int getWidgetId(PersonalFinanceWidgetConfiguration a) { return a.widgetId; }
	static int getHeading(PersonalFinanceWidgetConfiguration a) { return a.heading; }
	static int getPitch(PersonalFinanceWidgetConfiguration a) { return a.pitch; }
	/**
	 * stateId is narrowed from long to int.
	 */
	static int getStateId(PersonalFinanceWidgetConfiguration a) { return (int) a.stateId; }
}
