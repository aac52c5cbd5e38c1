// Stand-in for the Baidu location SDK's BDLocation, which cannot be had here: own code written
// from what the app calls. A fix with its city as the Geocoder names it.
package com.baidu.location;

public class BDLocation {
    private final double latitude;
    private final double longitude;
    private final String city;

    public BDLocation(double latitude, double longitude, String city) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Null when the Geocoder could not name one.
     */
    public String getCity() {
        return city;
    }
}
