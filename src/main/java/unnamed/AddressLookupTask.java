/*
 * Reverse-geocodes one fixed position at the given zoom when run. The lookup and address building
 * happen on the calling thread. It then moves onto the UI thread through runOnUiThread, where it
 * publishes the place in AppGlobals and updates whichever of the text view and the map view were
 * supplied.
 */
package unnamed;

import android.app.Activity;
import android.widget.TextView;

import org.json.JSONObject;
import org.osmdroid.views.MapView;

/**
 * Reverse-geocodes a position in the background, then shows the place, draws its area, or hands
 * it back as the location result when there is no view to show it in.
 */
class AddressLookupTask implements Runnable {

    private final Activity activity;
    private final double lat;
    private final double lon;
    private final double mapZoom;
    private final TextView textView;
    private final MapView mapView;

    AddressLookupTask(Activity activity, double lat, double lon, double mapZoom, TextView textView, MapView mapView) {
        this.activity = activity;
        this.lat = lat;
        this.lon = lon;
        this.mapZoom = mapZoom;
        this.textView = textView;
        this.mapView = mapView;
    }

    @Override
    public void run() {
        final JSONObject result = AddressFormatter.requestReverseGeocode(activity, lat, lon, mapZoom);
        final PlaceInfo place = AddressFormatter.buildPerfectAddress(activity, result);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // locatedPlace and the action point are set in every case, even when the place is
                // also returned to the caller below.
                AppGlobals.locatedPlace = place;
                AppGlobals.actionLatitude = lat;
                AppGlobals.actionLongitude = lon;
                if (textView != null) {
                    textView.setText(place.address);
                }
                // A null result draws no area, but the text view is still updated regardless of
                // the result.
                if (mapView != null && result != null) {
                    AddressFormatter.drawAreaPolygon(mapView, result);
                }
                // With neither view given, the place goes back as the activity result, and
                // returnLocationResult also finishes the activity.
                if (textView == null && mapView == null) {
                    GeneralFunctions.returnLocationResult(activity, place, lat, lon);
                }
            }
        });
    }
}
