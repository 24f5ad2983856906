/*
 * Reads the device's position through LocationTracker and passes it to one of two address lookups,
 * or shows a screen that tells the user how to turn on location. onCreate loads locale and
 * globals, reads the country ID and code arrays from resources, then calls showLocationOrMessage.
 * Latitude and longitude stay 0 until a provider reports a position. The static accessors at the
 * end take the activity as an argument, so other classes in the package can read its fields, swap
 * the lookup task and rerun the check through refreshLocation.
 */
package com.lorsalor.personalfinance;

import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Locale;

import unnamed.AddressFormatter;
import unnamed.AppGlobals;
import unnamed.GeneralFunctions;
import unnamed.HoneycombHelper;

public class GetCurrentLocation extends Activity {
	private Button retryButton;
	private Button cancelButton;
	private Button showMeButton;
	private double latitude = 0;
	private double longitude = 0;
	private TextView explanationsTextView;
	private TextView explanationsTextView2;
	
	// Country
	private int[] countryIds;
	private String countryCodes[];
	
	private LocationLookupTask locationTask;
	
	/**
	 * A new task is created only when there is none or the previous one has FINISHED, so a pending
	 * or running lookup is never replaced. A fresh instance is needed each time because an
	 * AsyncTask can be executed only once.
	 */
	private void startLocationTask()
	{
		if ((this.locationTask == null) || (this.locationTask.getStatus() == AsyncTask.Status.FINISHED))
		{
			this.locationTask = new LocationLookupTask(this);
			// API 11 and later go through HoneycombHelper; older releases call execute
			// directly.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				HoneycombHelper.executeTask(this.locationTask);
			else
				this.locationTask.execute();
		}
	}
	
	private void showLocationOrMessage()
	{
        LocationTracker location = new LocationTracker(this);
        // When no provider is available the coordinates are left as they were and the help screen
        // is shown instead.
        if (location.providerAvailable)
        {
            this.latitude = location.getLatitude();
            this.longitude = location.getLongitude();
            GeneralFunctions.logInfo("currentLocationClick", "Lat="+this.latitude+", Long="+this.longitude);
			// The global AppGlobals.searchProvider picks the lookup: 1 runs the local
			// LocationLookupTask, and any other value hands the coordinates to
			// AddressFormatter.startLookup.
			if (AppGlobals.searchProvider == 1) startLocationTask();
			else
				AddressFormatter.startLookup(this, this.latitude, this.longitude, 18.0, null, null);
        }
        else
        {
            // The layout is set only on this failure path, so a successful lookup shows nothing
            // from this activity itself.
            setContentView(R.layout.main);
			String language = Locale.getDefault().getLanguage();
			explanationsTextView = findViewById(R.id.explanations_textview);
            explanationsTextView2 = findViewById(R.id.explanations_textview2);
    		// Right alignment needs both a Hebrew locale code and detectTextDirection returning 1.
    		// Java reports Hebrew as "iw" on older runtimes and "he" on newer ones.
    		if ((language.equals("iw") || language.equals("he")))
    		{
				if (GeneralFunctions.detectTextDirection(this) == 1)
				{
					explanationsTextView.setGravity(Gravity.RIGHT);
                    explanationsTextView2.setGravity(Gravity.RIGHT);
				}
			}
            // The shared main layout's buttons are reused here: btnR becomes Try again and btnL
            // Cancel.
            retryButton = findViewById(R.id.btnR);
            cancelButton = findViewById(R.id.btnL);
            showMeButton = findViewById(R.id.btn_showme);
            retryButton.setText(R.string.try_again);
            retryButton.setOnClickListener(new GetCurrentLocationRetryListener(this));
            cancelButton.setText(R.string.details_button_cancel);
            cancelButton.setOnClickListener(new GetCurrentLocationCancelListener(this));
            // The allowed-providers setting is only logged and does not change the message.
            String locationProviderSetting = Settings.Secure.getString(this.getContentResolver(),Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            GeneralFunctions.logError("GetCurrentLocation.getLocationOrMessage", "loc_allowed="+locationProviderSetting);
            // The help text is split into two numbered steps. Step 1 goes in the first text view
            // with the show-me button, and step 2 goes in the second text view.
            String explanationsText =  getText(R.string.could_not_detect_current_location) + "\n\n1- " + getText(R.string.enable_the_location_service_in_your_device);
			explanationsTextView.setText(explanationsText);
            showMeButton.setVisibility(View.VISIBLE);
            showMeButton.setText(R.string.show_me);
            showMeButton.setOnClickListener(new LocationSettingsClickListener(this));
            explanationsText = "2- "+ getText(R.string.reboot_your_device_and_then_try_again);
            explanationsTextView2.setText(explanationsText);
            GeneralFunctions.logInfo("GetCurrentLocation.getLocationOrMessage", "cant get location");
        }
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Any exception during setup is only logged, and the activity stays open with whatever it
		// managed to show.
		try
		{
	        GeneralFunctions.readLocaleFromIntent(this, this.getIntent());
            GeneralFunctions.initGlobalsIfNeeded(this, this.getBaseContext());
            GeneralFunctions.sendLog("SetCurrentLocation.onCreate");

            // Country
            Resources res = this.getResources();
            countryIds = res.getIntArray(R.array.countriesIDs);
            countryCodes = res.getStringArray(R.array.countriesCodes);

			showLocationOrMessage();
		}
		catch (Exception e)
		{
            GeneralFunctions.logError("GetCurrentLocation.onCreate", e.toString());
		}
	}
 

	/**
	 * Package-private static getters and setters expose this activity's state to other classes
	 * without making the fields public.
	 */
	static double getLatitude(GetCurrentLocation a) { return a.latitude; }
	static double getLongitude(GetCurrentLocation a) { return a.longitude; }
	static int[] getCountryIds(GetCurrentLocation a) { return a.countryIds; }
	static String[] getCountryCodes(GetCurrentLocation a) { return a.countryCodes; }
	static LocationLookupTask getLocationTask(GetCurrentLocation a) { return a.locationTask; }
	static void setLocationTask(GetCurrentLocation a, LocationLookupTask task) { a.locationTask = task; }
	static void refreshLocation(GetCurrentLocation a) { a.showLocationOrMessage(); }
}
