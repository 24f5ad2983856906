/*
 * Overlay item that also holds the raw JSON result it was built from, kept unchanged beside the
 * title, snippet and point.
 */
package unnamed;

import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.OverlayItem;

/**
 * A search result marker that keeps the Nominatim or Places result it came from.
 */
public class SearchResultItem extends OverlayItem {

    final JSONObject result;

    public SearchResultItem(String title, String snippet, GeoPoint point, JSONObject result) {
        super(title, snippet, point);
        this.result = result;
    }
}
