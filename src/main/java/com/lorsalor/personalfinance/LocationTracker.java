package com.lorsalor.personalfinance;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Reads one position when it is created. The callbacks below are empty, so a later fix never
 * updates lastLocation.
 */
public final class LocationTracker implements LocationListener
{
	private final Context context;

	// flag for GPS status
    public boolean gpsEnabled = false;
    
   // flag for network status
    boolean networkEnabled = false;

    // true when at least one provider is enabled
    boolean providerAvailable = false;
 
    Location lastLocation; // location
    double latitude; // latitude
    double longitude; // longitude

    protected LocationManager locationManager;

    /**
     * Store the context and start tracking
     * @param context the current context
     */
    public LocationTracker(final Context context)
    {
    	this.context = context;
    	// Tracking starts in the constructor, so getLatitude and getLongitude are usable right
    	// after new.
    	startTracking();
    }
    
    /**
     * Fetches latitude, returns the last known value (0 if none was found)
     * @return latitude
     */
    public double getLatitude()
    {
        // return latitude
    	if (this.lastLocation != null)
	    {
	        latitude = lastLocation.getLatitude();
	    }

    	return latitude;
    }
 
    /**
     * Get the current location from the phone
     * @return The location when it's retrieved or null if it couldn't be fetched
     */
    public Location startTracking()
    {
        // A missing location permission makes the location calls throw SecurityException. It is
        // caught below, and the previous lastLocation is returned.
        try
        {
            this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
 
            // getting GPS status
            this.gpsEnabled = this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
 
            // getting network status
            this.networkEnabled = this.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
 
            if (!this.gpsEnabled && !this.networkEnabled)
            {
            	// no network provider is enabled
			}
            else
            {
            	this.providerAvailable = true;
            	
                // The network provider is tried first. GPS is asked only when the network gives no
                // last known fix.
                if (this.networkEnabled)
                {
                    // At most one update per 60000 ms (one minute) and per 10 m of movement.
                    this.locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                        	60000,
                        	10,
                            this);
                    
                    if (this.locationManager != null)
                    {
                        this.lastLocation = this.locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (this.lastLocation != null)
                        {
                        	latitude = this.lastLocation.getLatitude();
                            longitude = this.lastLocation.getLongitude();
            		    }
                    }
                }
                
                // if GPS Enabled get lat/long using GPS Services
                if (this.gpsEnabled)
                {
                	// Skipped when the network already supplied a fix, so a known network position
                	// is never replaced by GPS here.
                	if (this.lastLocation == null)
                	{
	                    this.locationManager.requestLocationUpdates(
	                    		LocationManager.GPS_PROVIDER,
                        	60000,
                        	10,
	                            this);
	                    if (this.locationManager != null)
	                    {
	                        this.lastLocation = this.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	                        if (this.lastLocation != null)
	                        {
	                        	latitude = this.lastLocation.getLatitude();
	                            longitude = this.lastLocation.getLongitude();
	            		    }
	                    }
                	}
                }
                // The position is read once, so no further updates are kept.
                this.locationManager.removeUpdates(this);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return this.lastLocation;
    }

    /**
     * Fetches longitude, returns the last known value (0 if none was found)
     * 
     * @return longitude
     */
    public double getLongitude()
    {
      if (this.lastLocation != null)
      {
          longitude = this.lastLocation.getLongitude();
      }
 
      // return longitude
      return longitude;
    }

	@Override public void onLocationChanged(Location location)
	{
	}

	@Override public void onProviderDisabled(String provider)
	{
	}

	@Override public void onProviderEnabled(String provider)
	{
	}

	@Override public void onStatusChanged(String provider, int status, Bundle extras)
	{
	}
}
