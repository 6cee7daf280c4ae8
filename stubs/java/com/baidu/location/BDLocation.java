// Stand-in for the location SDK's fix: the coordinates of a platform Location.
package com.baidu.location;

import android.location.Location;

public class BDLocation {
    private final double latitude, longitude;

    public BDLocation(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
