// Replacement for the maker's unpublished library: a saved location for the zmanim.
package com.rustybrick.location;

public class LocationInfo {
    public long id;
    public int type;
    public int mode;
    public boolean current;
    public boolean automatic;
    public boolean editable;
    public boolean inIsrael;
    public String name;
    public String address;
    public String city;
    public String state;
    public String country;
    public String timeZone;
    public double latitude;
    public double longitude;
    public double elevation;
    public int candleLightingOffset;
}
