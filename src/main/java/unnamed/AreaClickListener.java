/*
 * osmdroid polygon tap handler that reports every tap as unhandled, whatever polygon or point it
 * hits, so osmdroid keeps dispatching it.
 */
package unnamed;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Polygon;

/**
 * Answers false, so a tap inside a drawn area still reaches the map's tap overlay.
 */
class AreaClickListener implements Polygon.OnClickListener {

    @Override
    public boolean onClick(Polygon polygon, MapView mapView, GeoPoint eventPos) {
        return false;
    }
}
