/*
 * Handles a tap on a home-screen widget. onCreate takes the widget ID from the data URI that
 * PersonalFinanceWidgetProvider attached. If a positive country ID was saved for that widget, it
 * also loads the state, city, address and coordinates from the default shared preferences.
 * whatToDo then branches. With version code 26 or higher and a saved country, it launches the
 * companion app with that location as extras and finishes. With no saved country, it calls
 * selectCategory and stays open. With a lower version, it opens PersonalFinanceNoHW.
 */
package com.lorsalor.personalfinance;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import unnamed.GeneralFunctions;

public class PersonalFinanceWidgetPressed extends Activity
{
	/**
	 * Must match the URI built in PersonalFinanceWidgetProvider.enableButton; if it is not found,
	 * widgetId stays 0.
	 */
	private final String widgetUriPrefix = "URI_SCHEME://widget/id/";
    private final int REQUEST_NOHW = 2;
    private long countryId;
    private String city = "";
    private String address = "";
	private long stateId = 0;
    private double latitude;
    private double longitude;
	private Toast waitToast;
    private int widgetId;

	/**
	 * Returns 0 once the launch has started. Returns -1 when getLaunchIntentForPackage gives null
	 * (app not installed) or when starting the activity throws.
	 */
	private int launchHandwallet()
	{
		int ret = -1;
		try
		{
	        Intent intent = this.getPackageManager().getLaunchIntentForPackage("lorsalor.handwallet");
	        if (intent != null)
	        {
			    intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				intent.putExtra("HWIntent", 1);
				intent.putExtra("HWDataFromBanks", 1);
				intent.putExtra("HWCountryID", this.countryId);
				intent.putExtra("HWStateID", this.stateId);
				intent.putExtra("HWCity", this.city);
				intent.putExtra("HWAddress", this.address);
				// Coordinates were read back as floats and are sent as doubles.
				intent.putExtra("HWLat", this.latitude);
				intent.putExtra("HWLon", this.longitude);
				intent.putExtra("HWShowToast", false);

				this.waitToast.setText(R.string.wait);
    			this.waitToast.show();
	            this.startActivity(intent);
	            ret = 0;
	        }
	        else ret = -1;
		}
		catch (Exception enfoundhw)
		{
			GeneralFunctions.logError("PersonalFinanceWidgetPressed.newAction-1", enfoundhw.toString());
		}
		return ret;
	}
	
	private void selectCategory()
	{
	}

	private void whatToDo(boolean f)
	{
		int hwVersion = GeneralFunctions.getAppVersionCode(this, "lorsalor.handwallet");
		if ((hwVersion >= 0) && (hwVersion >= 26))
		{
			// A country ID of -1 (never configured) or 0 goes to selectCategory instead of the
			// launch.
			if (this.countryId > 0)
			{
				this.launchHandwallet();
				GeneralFunctions.logInfo("PersonalFinanceWidgetPressed.whatToDo", "newAction "+this.countryId);
				this.finish();
			}
			else
			{
				selectCategory();
				GeneralFunctions.logInfo("PersonalFinanceWidgetPressed.whatToDo", "selectCategory "+widgetId);
			}
		}
		else
		{
			GeneralFunctions.logInfo("PersonalFinanceWidgetPressed.whatToDo", "hwVersion="+hwVersion+", f="+f);
			try
			{
				// Handwallet is missing or too old: explain it to the user
				Intent intent = new Intent(this, PersonalFinanceNoHW.class);
				this.startActivityForResult(intent, REQUEST_NOHW);
			}
			catch (Exception e)
			{
				GeneralFunctions.logError("PersonalFinanceWidgetPressed.whatToDo", e.toString());
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.waitToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		Intent intent = getIntent();
		String dataString = intent.getDataString();
        if (dataString != null)
        {
        	// For data ending in "widget/id/17", i moves past the 23-character prefix, and "17"
        	// becomes widgetId 17.
        	int i = dataString.indexOf(this.widgetUriPrefix);
			if (i >= 0)
			{
				i += this.widgetUriPrefix.length();
				this.widgetId = Integer.valueOf(dataString.substring(i));
			}
		}

		SharedPreferences globalPreferences = null;
		try { globalPreferences = PreferenceManager.getDefaultSharedPreferences(this); } catch (Exception epref) { }
		try
		{
			this.countryId = globalPreferences.getLong("wcid"+this.widgetId, -1);
		}
		catch (Exception eCountryId) { GeneralFunctions.logError("PersonalFinanceWidgetPressed.onCreate", "countryID="+this.countryId); }
		// The other fields load only for a positive country; otherwise they keep their defaults of
		// "", 0 and 0.0.
		if (this.countryId > 0)
		{
			try { this.stateId = globalPreferences.getLong("wsid"+this.widgetId, 0); }
				catch (Exception eStateId) { GeneralFunctions.logError("PersonalFinanceWidgetPressed.onCreate", "stateID="+this.stateId); }
			try { this.city = globalPreferences.getString("wc"+this.widgetId, ""); }
			catch (Exception eCity) { }
			// Null is mapped to "" so the launch extras never carry a null city or address.
			if (this.city == null) this.city = "";
			try { this.address = globalPreferences.getString("wa"+this.widgetId, ""); }
			catch (Exception eCity) { }
			if (this.address == null) this.address = "";
			try
			{
				this.latitude = globalPreferences.getFloat("lat"+this.widgetId, 0);
				this.longitude = globalPreferences.getFloat("lon"+this.widgetId, 0);
			}
			catch (Exception elatlon) { }
		}
		
		whatToDo(false);
	}
}
