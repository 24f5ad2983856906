/*
 * Mutable record whose strings all default to empty and whose counts default to zero, so a fresh
 * instance reads as nothing found.
 */
package unnamed;

/**
 * A place as the address lookups give it back.
 */
public class PlaceInfo {
    public String address = "";
    public String area = "";
    public String city = "";
    public String country = "";
    public String state = "";
    public String streetName = "";
    public String stateCode = "";
    public int countryId;
    public boolean precise;
    public int resultCount;
    public short status;
}
