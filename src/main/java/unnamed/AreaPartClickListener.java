package unnamed;

/**
 * Set on each part of a multipolygon; like the whole area, it lets the tap reach the map.
 */
class AreaPartClickListener extends AreaClickListener {
}
