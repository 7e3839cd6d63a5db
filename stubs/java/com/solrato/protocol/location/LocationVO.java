// Stand-in for the maker's protocol library (com.solrato.protocol.location): a location fix.
package com.solrato.protocol.location;

import java.util.Map;

public class LocationVO {
    private final double latitude;
    private final double longitude;
    // Milliseconds since the epoch.
    private final long time;
    // Place names of the fix ("city" ...).
    private final Map<String, String> poi;

    public LocationVO(double latitude, double longitude, long time, Map<String, String> poi) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.time = time;
        this.poi = poi;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public long getTime() {
        return time;
    }

    public Map<String, String> getPoi() {
        return poi;
    }
}
