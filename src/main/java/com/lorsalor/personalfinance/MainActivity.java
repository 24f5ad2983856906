/*
 * An Android activity that shows an osmdroid map where the user picks a place, then hands that
 * place back to the activity that launched it. onCreate wires the views, reads a saved location
 * and history arrays from the launching intent, configures the tile source and registers for
 * connectivity changes. Taps, searches and address lookups run through background tasks or a plain
 * thread, and their results land in AppGlobals static fields. clearAndAddActionLocation then
 * rebuilds every map overlay from those fields. Confirm returns AppGlobals.locatedPlace and the
 * action coordinates. The static methods at the end expose private state to other code in the
 * package.
 */
package com.lorsalor.personalfinance;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.tilesource.TileSourcePolicy;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.CustomZoomButtonsController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayItem;

import unnamed.AddressFormatter;
import unnamed.AnimationHelper;
import unnamed.AppGlobals;
import unnamed.GeneralFunctions;
import unnamed.HoneycombHelper;
import unnamed.MarkerOverlay;
import unnamed.NetworkStateListener;
import unnamed.PermissionHelper;
import unnamed.PlaceInfo;
import unnamed.SearchResultItem;

/**
 * Implements NetworkStateListener so the NetworkStateReceiver registered in onCreate can show or
 * hide the offline remark.
 */
public class MainActivity extends Activity implements NetworkStateListener
{		
	/**
	 * Kept in a field so clearAndAddActionLocation can put the same tap-handling overlay back
	 * after it clears the overlay list.
	 */
	final Overlay locationOverlay = new MapTapOverlay(this);

	/**
	 * The saved* fields are filled from the launching intent in onCreate. When the intent has no
	 * extras, getExtras() returns null and the catch leaves the doubles at 0, the short at 0 and
	 * the strings empty.
	 */
	private double savedLat;
	private double savedLon;
	private short savedLocationSource; 
	private String savedCountry = "";
	private String savedState = "";
	private String savedCity = "";
	private String savedAddress = "";

	private TextView locationAddressView;
	private RelativeLayout mapSwitcherLayout;
	private View mapSwitcherThumb;

	private Toast toast;
	private ZoomControls zoomControls;

	private MapView mapView;
    private org.osmdroid.views.MapController mapController;
    private ImageView floatingButton = null;
    /**
     * Holds the map's own overlay list (mapView.getOverlays()), so clearing or adding here changes
     * what the map draws.
     */
    private List overlayItems = null;

	private LinearLayout searchButtonLayout = null;
	private Button searchButton = null;
	private EditText searchEditText = null;
	private TextView screenRemark = null;
	/**
	 * At most one search runs at a time; searchClick starts a new task only when this is null or
	 * FINISHED.
	 */
	private SearchTask searchTask = null;

	/**
	 * Both lookup tasks follow the same single-instance rule, and static getters and setters at
	 * the end of the class expose them.
	 */
	private AddressLookupTask myLocationTask;
	private MapLocationLookupTask addressTask;

	/**
	 * Search results are set through the static setters and turned into markers on every overlay
	 * rebuild; AppGlobals.searchProvider decides which of the two is used.
	 */
	private JSONObject googleResults;
	private JSONArray osmResults;

	private PlaceInfo resolvedPlace;

	private Button cancelButton;
	private Button homeButton;
	private Button confirmButton;


	@Override
	protected void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
		GeneralFunctions.readLocaleFromIntent(this, getIntent());
		GeneralFunctions.initGlobalsIfNeeded(this, getBaseContext());
		try
		{
			// The "runTime" extra recreates the activity exactly once on API 11+. The first
			// instance sees 0, marks the intent with 1 and recreates, and the new instance sees 1
			// and skips. When the intent has no extras, getExtras() returns null, the exception is
			// swallowed and no recreate happens.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				if(getIntent().getExtras().getInt("runTime", 0) == 0)
				{
					getIntent().putExtra("runTime", 1);
					HoneycombHelper.recreate(this);
				}
			}
		}
		catch (Throwable th)
		{
		}

	    GeneralFunctions.sendLog("MainActivity.onCreate");
        
        // The layout must be set before any findViewById call below.
        this.setContentView(R.layout.activity_main);

        // A single Toast is created here and reused with setText everywhere, so a new message
        // replaces the one showing.
        this.toast = Toast.makeText(MainActivity.this, "", Toast.LENGTH_SHORT);

        locationAddressView = findViewById(R.id.LocationAddress);
        
        searchButtonLayout = findViewById(R.id.search_button_layout);
        searchButtonLayout.setOnClickListener(new SearchClickListener(this));
        
        searchButton = findViewById(R.id.search_button);
        searchButton.setOnClickListener(new SearchButtonClickListener(this));
        
        searchEditText = findViewById(R.id.search_edittext);
        searchEditText.setOnEditorActionListener(new SearchEditorActionListener(this));

        screenRemark = findViewById(R.id.screen_remark);
        
        mapView = findViewById(R.id.action_location_mapview);

        Context ctx = getApplicationContext();
        // The osmdroid configuration is loaded from the default shared preferences before
        // updateMapSource below sets a tile source.
        Configuration.getInstance().load(ctx, PreferenceManager.getDefaultSharedPreferences(ctx));

        mapView.setMultiTouchControls(true);
        mapView.setTilesScaledToDpi(true);

		// Hides osmdroid's built-in zoom buttons. The ZoomControls widget set up below takes their
		// place but starts GONE, so pinch zoom from setMultiTouchControls is what remains visible.
		mapView.getZoomController().setVisibility(CustomZoomButtonsController.Visibility.NEVER);

		updateMapSource();

        // The overlay order set here, gesture overlay first and then the tap overlay, is repeated
        // in clearAndAddActionLocation.
        overlayItems = mapView.getOverlays();
        overlayItems.clear();
        overlayItems.add(new MapGestureOverlay(this));
        overlayItems.add(locationOverlay);
        
        mapController = (org.osmdroid.views.MapController) mapView.getController();
        // Zoom 5 is the starting view; any failure is ignored and the map keeps its default zoom.
        try
        {
        	mapController.setZoom(5);
        }
        catch (Throwable th)
        {
        }

		zoomControls = this.findViewById(R.id.zoomcontrols);
		zoomControls.setOnZoomInClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				GeneralFunctions.logInfo("MainActivity", "zoomIn");
				mapController.zoomIn();
			}
		});

		zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				GeneralFunctions.logInfo("MainActivity", "zoomOut");
				mapController.zoomOut();
			}
		});

		zoomControls.setVisibility(View.GONE);
        

        confirmButton = findViewById(R.id.details_button_confirm);
    	confirmButton.setOnClickListener(new ConfirmLocationClickListener(this));

        cancelButton = findViewById(R.id.details_button_cancel);
        cancelButton.setOnClickListener(new CancelLocationClickListener(this));

        homeButton = findViewById(R.id.details_button_home);
        // The home button is optional in the layout, so it is only configured when found.
        if(homeButton != null)
		{
			homeButton.setTextSize(13);
			homeButton.setOnClickListener(new HomeButtonClickListener(this));
		}

		
		floatingButton = findViewById(R.id.fbutton);
		if(floatingButton != null)
		{
			floatingButton.setOnClickListener(new FloatingButtonClickListener(this));
		}

    	findViewById(R.id.RelativeLayout_generaloptions).setVisibility(View.GONE);

		if(this.getIntent() != null)
		{
			try
			{
				// Any exception in this block stops the reading at that point, leaving the
				// remaining fields unchanged. The history keys are read as spelled here. A missing
				// array key gives null, and addHistoryMarkers' catch then skips the history
				// markers.
				this.savedLat = this.getIntent().getExtras().getDouble("M_savedLat");
				this.savedLon = this.getIntent().getExtras().getDouble("M_savedLon");
				this.savedCountry = this.getIntent().getExtras().getString("M_savedCountry", "");
				this.savedState = this.getIntent().getExtras().getString("M_savedState", "");
				this.savedCity = this.getIntent().getExtras().getString("M_savedCity", "");
				this.savedAddress = this.getIntent().getExtras().getString("M_savedAddress", "");
				this.savedLocationSource = this.getIntent().getExtras().getShort("M_savedLocationSource");

				AppGlobals.historyLats = this.getIntent().getExtras().getDoubleArray("historeArrayLat");
				AppGlobals.historyLons = this.getIntent().getExtras().getDoubleArray("historeArrayLon");
				AppGlobals.historyCounts = this.getIntent().getExtras().getIntArray("historyArrayCount");
			}
			catch (Throwable th)
			{
				GeneralFunctions.logError("MainActivity.onCreate", th.toString());
			}
		}
		else
		{
			GeneralFunctions.logError("MainActivity.onCreate", "getIntent is null");
		}


		Resources res = getResources();

		// countryIds and countryCodes are read from resources; they are only reached through the
		// static getters.
		this.countryIds = res.getIntArray(R.array.countriesIDs);
		this.countryCodes = res.getStringArray(R.array.countriesCodes);

		// Posted to the map view's queue so it runs after the layout pass, when views such as the
		// floating button have a measured width for marker sizing.
		mapView.post(new MapCenterRunnable(this));

		mapSwitcherLayout = this.findViewById(R.id.map_type_switcher);
		mapSwitcherThumb = this.findViewById(R.id.map_switcher_thumb);
		// Places the switcher thumb for the current map type without animation at startup.
		updateMapSwitcherThumb(false);
		mapSwitcherLayout.setOnClickListener(new MapTypeToggleListener(this));

		// Registered here and undone in onDestroy; CONNECTIVITY_ACTION broadcasts reach this
		// activity through onNetworkAvailable and onNetworkUnavailable.
		networkReceiver = new NetworkStateReceiver(this);
		networkReceiver.addListener(this);
		this.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			// On API 23+ fine location is requested at runtime with request code 1, which
			// onRequestPermissionsResult matches.
			if(PermissionHelper.checkPermission(MainActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
			{
				PermissionHelper.requestPermissions(MainActivity.this,
						new String[] { android.Manifest.permission.ACCESS_FINE_LOCATION },
						1);
			}
		}
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the settings screen's result can trigger a restart. The flag is cleared first so
		// one settings change restarts once.
		if(requestCode == SETTINGS_REQUEST_CODE)
		{
			if(AppGlobals.restartRequired)
			{
				AppGlobals.restartRequired = false;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				{
					// Setting runTime to 1 keeps onCreate from recreating a second time after this
					// recreate.
					getIntent().putExtra("runTime", 1);
					HoneycombHelper.recreate(this);
				}
				else
				{
					// Below API 11 there is no recreate, so the activity finishes and starts again
					// with its own intent.
					refreshMap();
					Intent intent = getIntent();
					finish();
					startActivity(intent);
				}
			}
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Removes the listener and unregisters the receiver that onCreate registered.
		networkReceiver.removeListener(this);
		this.unregisterReceiver(networkReceiver);
	}

	private NetworkStateReceiver networkReceiver;

	private String[] countryCodes;
	private int countryIds[];

    
    /**
     * Moves the action location to the device's current fix: stores it in AppGlobals, rebuilds the
     * overlays with lookup type 6, centres and zooms in, then starts an address lookup for the
     * point. If no provider is available, it shows a toast instead.
     */
    private void currentLocationClick()
    {
    	LocationTracker locationTracker = new LocationTracker(this);
    	if(locationTracker.providerAvailable)
    	{
			AppGlobals.actionLatitude = locationTracker.getLatitude();
			AppGlobals.actionLongitude = locationTracker.getLongitude();

    		if(this.mapView != null)
    		{
    			org.osmdroid.views.MapController mc = (org.osmdroid.views.MapController) this.mapView.getController();
    			int currentZoom = this.mapView.getZoomLevel();
    			if(currentZoom < 1) currentZoom = 1;
    			
    			// The int constructor takes microdegrees; for example, 52.520008 becomes 52520008,
    			// and the cast truncates toward zero.
    			GeoPoint gp = new GeoPoint((int)(AppGlobals.actionLatitude * 1E6 ), (int)(AppGlobals.actionLongitude * 1E6 ));
				clearAndAddActionLocation(6, gp);
  			    mc.setCenter(gp);

    			// Zoom rises one level per step up to 20, and failing steps are ignored. For
    			// example, starting at 14 it calls setZoom with 15 through 20, and a zoom below 1
    			// is treated as 1 first.
    			int i = currentZoom;
    			while(i < 20)
    			{
    				i++;
    	        	try
    	        	{
    	        		mc.setZoom(i);
    	        	}
    	        	catch (Throwable th)
    	        	{
    	        	} 
    			}
    		}

    		double maxZoomLevel = this.mapView.getMaxZoomLevel();
			AddressFormatter.startLookup(this, AppGlobals.actionLatitude, AppGlobals.actionLongitude, maxZoomLevel, this.mapView, this.locationAddressView);
    	}
    	else
    	{
    		GeneralFunctions.logError("MainActivity.currentLocationClick", "cant get location");
    		this.toast.setText(R.string.could_not_detect_current_location);
    		this.toast.show();
    		return;
    	}
    }

	private void cancelClick()
	{
		GeneralFunctions.logInfo("MainActivity", "cancelClick");

		Intent data = new Intent();
		// Returns RESULT_CANCELED with an empty intent and closes the picker.
		setResult(RESULT_CANCELED, data);
		finish();
	}


	private void confirmClick()
	{
		GeneralFunctions.logInfo("MainActivity", "confirmClick");

		// Hands back the place last stored by a lookup together with the action coordinates, which
		// may differ when a coarse result left the coordinates unchanged.
		GeneralFunctions.returnLocationResult(this, AppGlobals.locatedPlace, AppGlobals.actionLatitude, AppGlobals.actionLongitude);
	}


	private void showToast(String text)
    {
        this.toast.setText(text);
        this.toast.setDuration(Toast.LENGTH_LONG);
        this.toast.show();
    }

    
    /**
     * Maps an OSM result class to a zoom level. For example, "shop" gives 18, "highway" 17,
     * "place" 12 and "boundary" 6. Anything else, including the empty string that optString
     * returns for a missing class, gives 15.
     */
    private int zoomForOsmClass(String osmClass)
    {

		switch(osmClass)
		{
			case "place":
				return 12;
			case "boundary":
				return 6;
			case "building":
			case "shop":
			case "office":
			case "tourism":
				return 18;
			case "highway":
				return 17;
			default:
				return 15;
		}
    }
    
    
    /** Rebuilds the overlays: history markers, search results, the action location marker and my location. */
	private void clearAndAddActionLocation(int lookupType, GeoPoint loc)
	{
		// The floating button is required because all marker sizes are derived from its measured
		// width.
		if(loc == null || this.mapView == null || this.floatingButton == null) return;
		
		try {

			// For example, a 96 px button gives a 48 px action marker. A width of 0 makes
			// createScaledBitmap throw, and the catch logs it before the overlays are cleared, so
			// the map keeps its previous overlays.
			int size = this.floatingButton.getMeasuredWidth() / 2;

			Bitmap markerImageResized;

			Bitmap markerImage = ((BitmapDrawable) this.getResources().getDrawable(R.drawable.mapmarker)).getBitmap();
			markerImageResized = Bitmap.createScaledBitmap(markerImage, size, size, true);
			BitmapDrawable markerBitmap = new BitmapDrawable(this.getResources(), markerImageResized);
			
			MarkerOverlay item = new MarkerOverlay(markerBitmap, this, MarkerOverlay.TYPE_ACTION_LOCATION, this.toast, 0, 0, this.mapView);
			item.addMarker(new OverlayItem("Action Location", "The location of Action", loc), markerBitmap);

			// From here the list is rebuilt in draw order: gesture and tap overlays, history,
			// search results, the action marker, then the device-location marker added by
			// updateMyLocation. Later entries draw above earlier ones.
			this.overlayItems.clear();

			this.overlayItems.add(new MapGestureOverlay(this));
			this.overlayItems.add(this.locationOverlay);

			this.addHistoryMarkers();
			
			if(AppGlobals.searchProvider == 1)
				addGoogleSearchResults();
			else if(AppGlobals.searchProvider == 2)
			{
				// lookupType matters only here: type 7 makes the OSM results centre and zoom on
				// the result nearest the device.
				addOsmSearchResults(lookupType == 7);
			}
			
		    this.overlayItems.add(item);
		    
		    AppGlobals.lastUpdateMillis = GeneralFunctions.getCurrentTimeMillis();
			// Passing true always re-adds the device-location marker, because the clear above
			// removed it.
			updateMyLocation(true);
			this.mapView.invalidate();
			
		} catch (Throwable th)
		{
			GeneralFunctions.logError("MainActivity.clearAndAddActionLocationAndMyLocation", th.toString());
		}
	}


	private void addMyLocationMarker(GeoPoint loc)
    {
		if(this.overlayItems == null) return;

		// My-location marker is half the floating button's width, the same size as the action
		// marker.
		int size = this.floatingButton.getMeasuredWidth() / 2;

		Bitmap markerImageResized;

		Bitmap markerImage = ((BitmapDrawable) this.getResources().getDrawable(R.drawable.mylocation)).getBitmap();
		markerImageResized = Bitmap.createScaledBitmap(markerImage, size, size, true);
		BitmapDrawable markerBitmap = new BitmapDrawable(this.getResources(), markerImageResized);

		MarkerOverlay item = new MarkerOverlay(markerBitmap, this, MarkerOverlay.TYPE_MY_LOCATION, this.toast, 0, 0, this.mapView);
		item.addMarker(new OverlayItem("My Location", "My current location", loc), markerBitmap);
		
	    this.overlayItems.add(item);
    }

	private void addHistoryMarkers()
	{
		try
		{
			// Frequent places use half the button's width and others a third; for example, a 90 px
			// button gives 45 px and 30 px icons.
			int size = this.floatingButton.getMeasuredWidth() / 2;
			int size2 = this.floatingButton.getMeasuredWidth() / 3;

			Bitmap markerImageResized;
			Bitmap markerImage = ((BitmapDrawable) this.getResources().getDrawable(R.drawable.historymarker)).getBitmap();

			markerImageResized = Bitmap.createScaledBitmap(markerImage, size, size, true);
			BitmapDrawable markerBitmap = new BitmapDrawable(this.getResources(), markerImageResized);

			markerImageResized = Bitmap.createScaledBitmap(markerImage, size2, size2, true);
			BitmapDrawable markerBitmap2 = new BitmapDrawable(this.getResources(), markerImageResized);

			int count1 = AppGlobals.historyLats.length;
			int count2 = AppGlobals.historyLons.length;

			// Only as many markers as the shorter coordinate array; for example, 5 latitudes and 4
			// longitudes draw 4 markers.
			int endCounter = count1;
			if(count2 < count1) endCounter = count2;

			for(int i = 0; i < endCounter; i++)
			{
				int count = 1;
				try {
					// A count array that is shorter or null throws here, and the catch keeps the
					// default count of 1, so that place gets the small icon.
					count = AppGlobals.historyCounts[i];
				} catch (Throwable th) {
				}

				// frequently used places get the bigger marker
				BitmapDrawable icon = markerBitmap2;
				if(count >= 3) icon = markerBitmap;

				MarkerOverlay item = new MarkerOverlay(icon, this, MarkerOverlay.TYPE_HISTORY, this.toast, AppGlobals.historyLats[i], AppGlobals.historyLons[i], this.mapView);
				GeoPoint loc = new GeoPoint((int)(AppGlobals.historyLats[i] * 1E6 ), (int)(AppGlobals.historyLons[i] * 1E6));
				item.addMarker(new OverlayItem((String) getText(R.string.history), "Lat=" + AppGlobals.historyLats[i] + ",Lon=" +AppGlobals.historyLons[i], loc), icon);

				this.overlayItems.add(item);
			}

		} catch (Throwable th)
		{
			GeneralFunctions.logError("MainActivity.addHistory", th.toString());
		}
	}

		

	@SuppressLint("NewApi")
	private void updateMyLocation(boolean addMarker)
    {
		try {
			LocationTracker lt = new LocationTracker(this);
			if (lt.providerAvailable) {
				double latNow = lt.getLatitude();
				double lonNow = lt.getLongitude();

				// A fix counts as new only when it is not exactly (0,0) and differs from the
				// stored position. It then clears the stored address and starts a fresh reverse
				// lookup.
				if ((latNow != 0 || lonNow != 0) && (latNow != AppGlobals.myLatitude || lonNow != AppGlobals.myLongitude)) {
					AppGlobals.myLatitude = latNow;
					AppGlobals.myLongitude = lonNow;
					AppGlobals.myAddress = "";

					startMyLocationAddressLookup();
				}

				// The marker uses the stored position, so an unchanged fix still draws at the last
				// known place; every error in this method is swallowed.
				if (addMarker) {
					GeoPoint loc = new GeoPoint((int) (AppGlobals.myLatitude * 1E6), (int) (AppGlobals.myLongitude * 1E6));

					this.addMyLocationMarker(loc);
				}
			}
		}
	    catch (Throwable th) {
      	}
    }

	
	@SuppressLint("NewApi")
	private void startMyLocationAddressLookup()
	{
		GeneralFunctions.logInfo("MainActivity", "getMyLocationAddressInBackground");
		    	
		// A request made while a lookup is still running is dropped rather than queued.
		if(this.myLocationTask == null || this.myLocationTask.getStatus() == AsyncTask.Status.FINISHED)
		{
			this.myLocationTask = new AddressLookupTask(this);
	    	// On API 11+ the task is started through HoneycombHelper.executeTask; older versions
	    	// call execute() directly.
	    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	    		HoneycombHelper.executeTask(this.myLocationTask);
	        else
	        	this.myLocationTask.execute();
		}
	}


	@SuppressLint("NewApi")
	private void startAddressLookup()
	{
		GeneralFunctions.logInfo("MainActivity", "getAddressInBackground");
		    	
		// Same single-instance rule as the device-location lookup, but for the address of the
		// chosen map point.
		if(this.addressTask == null || this.addressTask.getStatus() == AsyncTask.Status.FINISHED)
		{
			this.addressTask = new MapLocationLookupTask(this);
	    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	    		HoneycombHelper.executeTask(this.addressTask);
	        else
	        	this.addressTask.execute();
		}
	}
	
	
	private void refreshMap()
	{
		if(this.mapView != null)
		{
			// Redraw and source update sit in separate try blocks so a drawing failure still lets
			// the tile source be re-applied.
			try
			{
				this.mapView.invalidate();
				this.mapView.refreshDrawableState();
		    	this.mapView.buildDrawingCache();
			}
			catch (Throwable th)
			{
			}
			try
			{
		    	this.updateMapSource();
			}
			catch (Throwable th)
			{
			}
		}
	}


	@Override
	protected void onResume() 
	{
		super.onResume();
		// Globals are re-initialised and the map source re-applied on every resume, so provider or
		// map-type changes made elsewhere take effect.
		GeneralFunctions.initGlobalsIfNeeded(this, getBaseContext());
		refreshMap();

		GeneralFunctions.logInfo("MainActivity.onResume", "lang=" + AppGlobals.language);
	}

	private static int SETTINGS_REQUEST_CODE = 1;

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		// Only the settings item is handled here; it opens PreferencesGeneral for a result with
		// SETTINGS_REQUEST_CODE.
		if(id != R.id.action_settings)
		{
			return super.onOptionsItemSelected(item);
		}
		else
		{
			try
			{
				Intent intent = new Intent(this, PreferencesGeneral.class);
				startActivityForResult(intent, SETTINGS_REQUEST_CODE);
			}
			catch (Throwable th)
			{
			}
		}
		return true;
	}


	private void searchClick()
	{
		GeneralFunctions.logInfo("MainActivity", "searchClick");

		String txt = searchEditText.getText().toString();

		// Empty text shows a hint and no connection shows a warning. A click while a search is
		// still running does nothing.
		if(txt.length() > 0)
		{
			if(!GeneralFunctions.isOnline(MainActivity.this)) 
			{
				toast.setText(R.string.no_internet_connection);
				toast.show();
				return;
			} 

			if(searchTask == null || searchTask.getStatus() == AsyncTask.Status.FINISHED)
			{
				searchTask = new SearchTask(MainActivity.this);
				// The query is set on the task before it starts, since the task reads it while
				// running.
				searchTask.query = txt;

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					HoneycombHelper.executeTask(searchTask);
				else
					searchTask.execute();
			}
		}
		else
		{
			toast.setText(R.string.enter_the_name_or_address_of_the_place);
			toast.show();
			return;
		}

	}

	
	/**
	 * Boxed Double set by every branch of updateMapSource before setMaxZoomLevel reads it.
	 */
	private Double maxZoom;


	private void updateMapSource()
	{
		// Tiles are requested over https on API 23+ and over http below that.
		String protocol = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? "https" : "http";

		boolean proxied = false;
		// Mode 0 goes through the proxy below API 23 only, mode 1 always does, and any other mode
		// never does.
		if(AppGlobals.secureConnection == 0) proxied = (Build.VERSION.SDK_INT < Build.VERSION_CODES.M);
		else if(AppGlobals.secureConnection == 1) proxied = true;

		// the current zoom is lowered to this level if it is above it
		double zoomLimit;

		// Map type 2 is satellite. Provider 2 allows zoom 18 and keeps the current zoom up to 18.
		// The other provider allows 15 but lowers any current zoom above 8 to 8; for example, zoom
		// 12 becomes 8 on switching.
		if(AppGlobals.mapType == 2)
		{
			String key = "";
			if(AppGlobals.satelliteMapProvider == 2)
			{
				maxZoom = 18.0;
				zoomLimit = 18.0;
				key = "EsriSatellite";
			}
			else
			{
				maxZoom = 15.0;
				zoomLimit = 8.0;
				key = "USGSSatellite";
			}

			// The key chosen above selects the imagery, and the proxy flag and protocol come from
			// the start of this method.
			ImageryTileSource tileSource = new ImageryTileSource(this, key, 0, 20, 256, "", new String[] {}, "USGS", proxied, protocol);

			this.applyTileCacheSize();
	    	mapView.setTileSource(tileSource);
		}
	    else //STREET
	    {
	    	String key = "";
	    	// Street provider 2 stops at 19. The default source allows 24 but lowers any current
	    	// zoom above 20 to 20.
	    	if(AppGlobals.mapProvider == 2)
			{
				maxZoom = 19.0;
				zoomLimit = 19.0;
				key = "EsriStreet";
			}
	    	else
			{
				key = "OpenStreetMapProxy";
				maxZoom = 24.0;
				zoomLimit = 20.0;
			}

			// The street source gets a single base URL built with the chosen protocol.
			String[] baseUrls = new String[] { protocol.concat("://proxy.example/MapProxy/general.asp?url=") };

			TileSourcePolicy tileSourcePolicy = new TileSourcePolicy(2, 15);
			StreetTileSource tileSource = new StreetTileSource(this, key, 0, 25, 256, ".png", baseUrls, "\u00a9 " + "OpenStreetMap contributors", tileSourcePolicy, proxied);

			// The cache size is applied before the tile source is set, in both branches.
			this.applyTileCacheSize();
	    	mapView.setTileSource(tileSource);
	    }

	    mapView.setMaxZoomLevel(maxZoom);
	    mapView.setMinZoomLevel(2.0); //min zoom is the same for all map types

	    try
	    {
	    	// For example, the default street source at zoom 22 is lowered to 20, and a zoom of 15
	    	// is left unchanged.
	    	if(this.mapView.getZoomLevel() > zoomLimit)
	    	{
	    		this.mapView.setZoomLevel(zoomLimit);
	    	}
	    }
	    catch (Throwable th)
	    {
	    }

	    // After a provider change the tile cache is cleared so tiles from the old source are not
	    // shown. The flag is then reset, so this happens once per change.
	    if(AppGlobals.mapProviderChanged)
	    {
    		mapView.getTileProvider().clearTileCache();
    		mapView.invalidate();

			try
			{
				this.mapView.invalidate();
				this.mapView.refreshDrawableState();
				this.mapView.buildDrawingCache();
			}
			catch (Throwable th)
			{
			}

	    	AppGlobals.mapProviderChanged = false;
	    }
	}


	private void applyTileCacheSize()
	{
		// Tile cache count by API level: 4 below API 21, 6 on API 21 and 22, and 8 from API 23.
		int tilesCacheSize = 8;
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) tilesCacheSize = 4;
		else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) tilesCacheSize = 6;

		try
		{
			Configuration.getInstance().setCacheMapTileCount((short)tilesCacheSize);
		}
		catch (Throwable th)
		{
		}
	}


	private void updateMapSwitcherThumb(boolean animated)
	{
		if(mapSwitcherThumb == null)
			return;

		// The thumb moves 68 dp when the map type is satellite and sits at 0 otherwise; at density
		// 2.0 that is 136 px.
		float translationPx = 0f;
		if(AppGlobals.mapType == 2)
		{
			translationPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 68.0f, getResources().getDisplayMetrics());
		}

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			// Animation needs API 12+; on API 11 or when not animated the translation is set
			// directly.
			if(animated && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
			{
				AnimationHelper.animateTranslationX(mapSwitcherThumb, translationPx, 200);
			}
			else
			{
				HoneycombHelper.setTranslationX(mapSwitcherThumb, translationPx);
			}
		}
		else
		{
			// Before API 11 there is no translation, so the thumb is moved by swapping its left
			// and right parent-alignment rules.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mapSwitcherThumb.getLayoutParams();
			if(AppGlobals.mapType == 2)
			{
				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			}
			else
			{
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			}
			mapSwitcherThumb.setLayoutParams(lp);
		}
	}


	/**
	 * Forward-geocodes an address on a new thread using the public Nominatim search and takes only
	 * the first match. On a match it updates the map and AppGlobals on the UI thread. With no
	 * match, mode 1 retries as mode 2 and mode 2 retries as mode 3, each with fewer address parts,
	 * and mode 3 stops. For example, mode 1 with country, city and street retries with country and
	 * city; if that fails, mode 2 retries with country alone.
	 */
	public void locateAddressOnMap(final String country, final String state, final String city, final String addressValue, final int mode)
	{
		String lang = GeneralFunctions.getSearchLanguageParam(this);
        // limit=1 keeps only the best match, polygon_geojson supplies the area outline passed to
        // drawAreaPolygon, and lang adds the search-language parameter.
        final String url1 = "https://nominatim.openstreetmap.org/search?format=json&addressdetails=1&polygon_geojson=1&polygon_threshold=0.005&limit=1" + lang;

		final MainActivity thisActivity = this;
		
		Runnable r = new Runnable() {
			public void run()
			{
				String url = url1;
				
				try
				{
					// When any of city, state or country is given, the address goes in the
					// structured street field; otherwise it is sent as a free-form q query.
					if(addressValue != null && addressValue.length() > 0)
					{
						if((city != null && city.length() > 0) || (state != null && state.length() > 0) || (country != null && country.length() > 0))
						{
							url = url + "&street=" + URLEncoder.encode(addressValue, "utf-8");
						}
						else
						{
							url = url + "&q=" + URLEncoder.encode(addressValue, "utf-8");
						}
					}
					
					// An encoding failure ends URL building early, and the request is sent with
					// whatever parameters were added so far.
					if(city != null && city.length() > 0) url = url + "&city=" + URLEncoder.encode(city, "utf-8");
					if(state != null && state.length() > 0) url = url + "&state=" + URLEncoder.encode(state, "utf-8");
					if(country != null && country.length() > 0) url = url + "&country=" + URLEncoder.encode(country, "utf-8");
				}
				catch (Throwable th)
				{
				}

				try
				{
					String searchResult = GeneralFunctions.performHttpGet(url);

                    JSONArray results = new JSONArray(searchResult);
					// An empty result array is the only case that leads to a retry; a network or
					// parse error is just logged.
					if(results.length() <= 0)
					{
						if(mode == 1)
						{
							//retry with fewer address parts
							if(country.length() > 0 && city.length() > 0 && addressValue.length() > 0)
							{
								locateAddressOnMap(country, state, city, "", 2);
							}
							else if(country.length() > 0 && city.length() > 0)
							{
								locateAddressOnMap(country, state, "", "", 2);
							}
							else if(country.length() > 0 && addressValue.length() > 0)
							{
								locateAddressOnMap(country, state, "", "", 2);
							}
						}
						else if(mode == 2)
						{
							//retry without the city
							if(country.length() > 0 && city.length() > 0)
							{
								locateAddressOnMap(country, state, "", "", 3);
							}
						}
					}
					else
					{
						final JSONObject placeJson = results.getJSONObject(0);
						final double lat = placeJson.getDouble("lat");
						final double lon = placeJson.getDouble("lon");

						JSONObject addressJson = null;
						try {
							addressJson = placeJson.getJSONObject("address");
						} catch (Throwable th) {
						}

						String tempCity = "";

						// City choice goes city, then town, then village, then municipality. For
						// example, {village:A, town:B} gives B, {village:A} gives A, and
						// {municipality:M} alone gives M.
						if(addressJson != null)
						{
							tempCity = addressJson.optString("village", "").trim();
							String cityName = addressJson.optString("city", "").trim();
							if(cityName.length() == 0)
							{
								cityName = addressJson.optString("town", "").trim();
							}
							if(cityName.length() > 0)
							{
								tempCity = cityName;
							}
							else if(tempCity.length() == 0)
							{
								tempCity = addressJson.optString("municipality", "").trim();
							}
						}

						final String finalCity = tempCity;

						final String houseNum = addressJson.optString("house_number", "").trim();

						// The map, controller and views are touched only inside this runnable on
						// the UI thread.
						thisActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {

								GeoPoint loc = new GeoPoint(lat, lon);
								thisActivity.clearAndAddActionLocation(4, loc);

								AddressFormatter.drawAreaPolygon(mapView, placeJson);

								String osmClass = placeJson.optString("class");

								int zoom = thisActivity.zoomForOsmClass(osmClass);

								// A known city raises the zoom to at least 13 and a house number
								// forces 18. For example, a "boundary" result (6) with a city
								// gives 13, and a "place" result with a house number gives 18.
								if(finalCity.length() > 0 && zoom < 13) zoom = 13;

								if(houseNum.length() > 0)
								{
									zoom = 18;
								}

								mapController.setZoom(zoom);
								mapController.setCenter(loc);

								PlaceInfo placeInfo = AddressFormatter.buildPerfectAddress(thisActivity, placeJson);

								// A fresh PlaceInfo receives only these five fields from the
								// formatted result.
								AppGlobals.locatedPlace = new PlaceInfo();

								// The action coordinates move only at zoom 18 or above, so a
								// city-level match leaves the previously chosen point in place.
								if(zoom >= 18)
								{
									AppGlobals.actionLatitude = lat;
									AppGlobals.actionLongitude = lon;
								}

								AppGlobals.locatedPlace.address = placeInfo.address;
								AppGlobals.locatedPlace.city = placeInfo.city;
								AppGlobals.locatedPlace.country = placeInfo.country;
								AppGlobals.locatedPlace.streetName = placeInfo.streetName;
								AppGlobals.locatedPlace.state = placeInfo.state;

								// The place is marked precise from zoom 11 upward; for example,
								// zoom 13 is precise and zoom 10 is not.
								if (zoom <= 10) {
									AppGlobals.locatedPlace.precise = false;
								}
								else {
									AppGlobals.locatedPlace.precise = true;
								}

								if (locationAddressView != null)
								{
									locationAddressView.setText(AppGlobals.locatedPlace.address);
								}

							}
						});
					}
				}
				catch (Throwable th)
				{
					GeneralFunctions.logError("MainActivity.locateAddressOnMap", th.toString());
				}

			}
		};
		
		// The thread is not kept anywhere, so repeated calls and retries run side by side.
		Thread t = new Thread(r);
		t.start();
	}


	private void addGoogleSearchResults()
	{
		if(googleResults != null)
		{
			try
			{
				// Search markers are a third of the floating button's width, smaller than the
				// action marker.
				int size = this.floatingButton.getMeasuredWidth() / 3;

				Bitmap markerImageResized;

				Bitmap markerImage = ((BitmapDrawable) this.getResources().getDrawable(R.drawable.searchmapmarker)).getBitmap();
				markerImageResized = Bitmap.createScaledBitmap(markerImage, size, size, true);
				BitmapDrawable markerBitmap = new BitmapDrawable(this.getResources(), markerImageResized);
				
				JSONArray results = googleResults.getJSONArray("results");
				for(int i = 0; i < results.length(); i++)
				{
					JSONObject result = results.getJSONObject(i);

					// A result without geometry.location or name throws. The catch logs it and
					// shows the error as a toast, and markers already added stay on the map.
					JSONObject jsonLocation = result.getJSONObject("geometry").getJSONObject("location");
					double lat = jsonLocation.getDouble("lat");
					double lon = jsonLocation.getDouble("lng");

					String name = result.getString("name");
					if(name == null) name = "";
		
					MarkerOverlay item = new MarkerOverlay(markerBitmap, this, MarkerOverlay.TYPE_SEARCH_RESULT, this.toast, lat, lon, this.mapView);
					GeoPoint loc = new GeoPoint((int)(lat * 1E6), (int)(lon * 1E6 ));
					item.addMarker(new SearchResultItem(name, "Lat=" + lat + ",Lon=" + lon, loc, result), markerBitmap);
		
					this.overlayItems.add(item);
				}
			}
			catch (Throwable th)
			{
				GeneralFunctions.logError("MainActivity.addSearchResultsFromGoogle", th.toString());
				this.showToast(th.toString());
			}
		}
	}


	private void addOsmSearchResults(boolean zoomToBestFound)
	{
		if(this.osmResults != null)
		{
			try
			{
				int size = this.floatingButton.getMeasuredWidth() / 3;

				Bitmap markerImageResized;

				Bitmap markerImage = ((BitmapDrawable) this.getResources().getDrawable(R.drawable.searchmapmarker)).getBitmap();
				markerImageResized = Bitmap.createScaledBitmap(markerImage, size, size, true);
				BitmapDrawable markerBitmap = new BitmapDrawable(this.getResources(), markerImageResized);
				GeoPoint bestFoundResultLoc = null;
				JSONObject bestFoundResultJson = null;
				double bestFoundLatDiff = 0;
				
				for(int i = 0; i < this.osmResults.length(); i++)
				{
					JSONObject result = this.osmResults.getJSONObject(i);

					// Each result's area outline is drawn before its marker is added.
					AddressFormatter.drawAreaPolygon(this.mapView, result);

					double lat = result.getDouble("lat");
					double lon = result.getDouble("lon");

					String name = result.getString("name");
					if(name == null) name = "";
		
					MarkerOverlay item = new MarkerOverlay(markerBitmap, this, MarkerOverlay.TYPE_SEARCH_RESULT, this.toast, lat, lon, this.mapView);
					GeoPoint loc = new GeoPoint((int)(lat * 1E6), (int)(lon * 1E6));
					item.addMarker(new SearchResultItem(name, "Lat=" + lat + ",Lon=" + lon, loc, result), markerBitmap);
		
					this.overlayItems.add(item);

					// remember the result nearest to my location
					try
					{
						// Squared difference in degrees is used only for ranking. For example,
						// from (10,10) a result at (10,11) scores 1 and one at (11,11) scores 2,
						// so the first wins, and on a tie the earlier result is kept.
						double dLat = AppGlobals.myLatitude - lat;
						double dLon = AppGlobals.myLongitude - lon;
						double latDiff = dLat * dLat + dLon * dLon;
						if(bestFoundResultLoc == null)
						{
							bestFoundResultLoc = loc;
							bestFoundLatDiff = latDiff;
							bestFoundResultJson = result;
						}
						else
						{
							if(latDiff < bestFoundLatDiff)
							{
								bestFoundResultLoc = loc;
								bestFoundLatDiff = latDiff;
								bestFoundResultJson = result;
							}
						}
					}
					catch(Throwable th)
					{						
					}
				}

				// Only a type-7 rebuild centres on the nearest result and then fits its bounding
				// box.
				if(zoomToBestFound)
				{
					if(bestFoundResultLoc != null)
					{

						this.mapView.getController().setCenter(bestFoundResultLoc);

						if(bestFoundResultJson != null)
						{
							zoomToBoundingBox(this.mapView, bestFoundResultJson);
						}
					}
				}

			}
			catch (Throwable th)
			{
				GeneralFunctions.logError("MainActivity.addSearchResultsFromOpenStreetMap", th.toString());
				this.showToast(th.toString());
			}
		}
	}


	@Override
	public void onNetworkUnavailable()
	{
		if(this.screenRemark != null)
		{
			// The remark is shown in red while offline.
			this.screenRemark.setVisibility(TextView.VISIBLE);
			this.screenRemark.setText(R.string.no_internet_connection);
			this.screenRemark.setTextColor(Color.RED);
		}

	}

	@Override
	public void onNetworkAvailable()
	{
		if(this.screenRemark != null)
		{
			// INVISIBLE hides the remark but keeps its space, so the layout does not shift when
			// the connection returns.
			this.screenRemark.setVisibility(TextView.INVISIBLE);
		}

	}

	public void zoomToBoundingBox(MapView mapView, JSONObject result)
	{
		try
		{
			// The bounding box is read in the order south, north, west, east and passed to
			// BoundingBox as north, east, south, west. Any parsing or zoom error leaves the view
			// unchanged.
			JSONArray bb = result.getJSONArray("boundingbox");
			double latSouth = bb.getDouble(0);
			double latNorth = bb.getDouble(1);
			double lonWest = bb.getDouble(2);
			double lonEast = bb.getDouble(3);

			BoundingBox bbox = new BoundingBox(latNorth, lonEast, latSouth, lonWest);

			// The zoom is animated and leaves a 100-pixel border around the box.
			mapView.zoomToBoundingBox(bbox, true, 100);

		} catch (java.lang.Exception e1) {
		}

	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		// The result is only logged; a grant of request code 1 triggers no further action, and
		// null or empty results are logged as errors.
		if(grantResults != null)
		{
			if(grantResults.length > 0)
			{
				GeneralFunctions.logInfo("MainActivity.onRequestPermissionsResult", "requestCode=" + requestCode + ", grantResults" + grantResults[0]);
				if(requestCode == 1)
				{
					if(grantResults[0] == PackageManager.PERMISSION_GRANTED)
					{

					}
				}
			}
			else
			{
				GeneralFunctions.logError("MainActivity.onRequestPermissionsResult", "requestCode=" + requestCode + ", grantResults length 0");
			}
		}
		else
		{
			GeneralFunctions.logError("MainActivity.onRequestPermissionsResult", "requestCode=" + requestCode + ", grantResults is null");
		}
	}

	/**
	 * Static accessors give other code in the package read and write access to private fields and
	 * methods by passing the activity. Two of them are public.
	 */
	static MapView getMapView(MainActivity a) { return a.mapView; }
	public static TextView getLocationAddressView(MainActivity a) { return a.locationAddressView; }
	static Toast getToast(MainActivity a) { return a.toast; }
	static int[] getCountryIds(MainActivity a) { return a.countryIds; }
	static String[] getCountryCodes(MainActivity a) { return a.countryCodes; }
	static double getSavedLat(MainActivity a) { return a.savedLat; }
	static double getSavedLon(MainActivity a) { return a.savedLon; }
	static String getSavedCountry(MainActivity a) { return a.savedCountry; }
	static String getSavedState(MainActivity a) { return a.savedState; }
	static String getSavedCity(MainActivity a) { return a.savedCity; }
	static String getSavedAddress(MainActivity a) { return a.savedAddress; }
	static MapLocationLookupTask getAddressTask(MainActivity a) { return a.addressTask; }
	static AddressLookupTask getMyLocationTask(MainActivity a) { return a.myLocationTask; }
	static void setMyLocationTask(MainActivity a, AddressLookupTask task) { a.myLocationTask = task; }
	static void setAddressTask(MainActivity a, MapLocationLookupTask task) { a.addressTask = task; }
	static PlaceInfo getLocatedAddress(MainActivity a) { return a.resolvedPlace; }
	static void setLocatedAddress(MainActivity a, PlaceInfo place) { a.resolvedPlace = place; }
	static JSONArray getOsmResults(MainActivity a) { return a.osmResults; }
	static void setOsmResults(MainActivity a, JSONArray results) { a.osmResults = results; }
	static JSONObject getPlacesResults(MainActivity a) { return a.googleResults; }
	static void setPlacesResults(MainActivity a, JSONObject results) { a.googleResults = results; }
	public static void invokeClearAndAddActionLocation(MainActivity a, int lookupType, GeoPoint loc) { a.clearAndAddActionLocation(lookupType, loc); }
	static void invokeSearchClick(MainActivity a) { a.searchClick(); }
	static void invokeCurrentLocationClick(MainActivity a) { a.currentLocationClick(); }
	static void invokeStartAddressLookup(MainActivity a) { a.startAddressLookup(); }
	static void invokeUpdateMyLocation(MainActivity a, boolean addMarker) { a.updateMyLocation(addMarker); }
	static void invokeUpdateMapSwitcherThumb(MainActivity a, boolean animated) { a.updateMapSwitcherThumb(animated); }
	static void invokeUpdateMapSource(MainActivity a) { a.updateMapSource(); }
	static void invokeConfirmClick(MainActivity a) { a.confirmClick(); }
	static void invokeCancelClick(MainActivity a) { a.cancelClick(); }
}
