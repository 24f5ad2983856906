/*
 * An osmdroid icon overlay that is its own gesture listener and shares one Toast across all taps.
 * Each overlay carries one fixed point. Tapping any of its search-result or history markers makes
 * that point the action location and the map position. It then starts an address lookup that fills
 * MainActivity's location text and draws the area.
 */
package unnamed;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.lorsalor.personalfinance.MainActivity;

import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

/**
 * Markers of one kind on the map. A tap shows the marker's title and snippet; a tap on a search
 * result or a history place also picks it, as a tap on the map does.
 */
public class MarkerOverlay extends ItemizedIconOverlay<OverlayItem>
        implements ItemizedIconOverlay.OnItemGestureListener<OverlayItem> {

    public static final int TYPE_ACTION_LOCATION = 1;
    public static final int TYPE_SEARCH_RESULT = 2;
    public static final int TYPE_MY_LOCATION = 3;
    public static final int TYPE_HISTORY = 4;

    private final Activity activity;
    private final int type;
    private final Toast toast;
    private final double lat;
    private final double lon;
    private final MapView mapView;

    public MarkerOverlay(Drawable marker, Activity activity, int type, Toast toast, double lat, double lon, MapView mapView) {
        super(new ArrayList<OverlayItem>(), marker, null, activity);
        // this cannot be passed to the super constructor, so null goes up and the listener field
        // is set right after.
        this.mOnItemGestureListener = this;
        this.activity = activity;
        this.type = type;
        this.toast = toast;
        this.lat = lat;
        this.lon = lon;
        this.mapView = mapView;
    }

    public void addMarker(OverlayItem item, Drawable marker) {
        item.setMarker(marker);
        addItem(item);
    }

    @Override
    public boolean onItemSingleTapUp(int index, OverlayItem item) {
        toast.setText(item.getTitle() + "\n" + item.getSnippet());
        toast.show();
        // The cast below needs a MainActivity for these two types; other types only show the
        // toast.
        if (type == TYPE_SEARCH_RESULT || type == TYPE_HISTORY) {
            MainActivity main = (MainActivity) activity;
            MainActivity.invokeClearAndAddActionLocation(main, 1, new GeoPoint(lat, lon));
            // The map position is set before the lookup, so a running MapLocationLookupTask sees a
            // move and looks up again.
            AppGlobals.mapLat = lat;
            AppGlobals.mapLon = lon;
            AddressFormatter.startLookup(activity, lat, lon, mapView.getZoomLevelDouble(), mapView, MainActivity.getLocationAddressView(main));
        }
        // Returning true marks the tap as handled.
        return true;
    }

    @Override
    public boolean onItemLongPress(int index, OverlayItem item) {
        return false;
    }
}
