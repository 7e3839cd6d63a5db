// Stand-in for the maker's location SDK (com.tujin.location): a host SDK; there is no fix unless the host sets one.
package com.tujin.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.github.sola.libs.basic.net.error.NetError;
import com.google.gson.Gson;
import com.solrato.protocol.location.LocationVO;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

public class LocationManager {
    private static final String TAG = "LocationManager";
    private static final LocationManager INSTANCE = new LocationManager();

    private volatile LocationVO mLocation;
    private volatile long mInterval;

    public static LocationManager getInstance() {
        return INSTANCE;
    }

    /**
     * The host's fix (a device would get it from its location provider); null clears it.
     */
    public void setLocation(LocationVO location) {
        mLocation = location;
    }

    public LocationVO getLocation() {
        return mLocation;
    }

    // The last fix, the same as getLocation.
    public LocationVO getLastLocation() {
        return mLocation;
    }

    // How often, in ms, the SDK asks the provider for a new fix.
    public void setInterval(long intervalMs) {
        mInterval = intervalMs;
    }

    /**
     * "latitude,longitude" of the fix, or "" without one.
     */
    public String getGps() {
        LocationVO location = mLocation;
        return location == null ? "" : location.getLatitude() + "," + location.getLongitude();
    }

    /**
     * The fix as JSON {"lat", "lon", "time"}, or "" without one.
     */
    public String getLocationInfo() {
        LocationVO location = mLocation;
        if (location == null) {
            return "";
        }
        Map<String, Object> info = new HashMap<>();
        info.put("lat", location.getLatitude());
        info.put("lon", location.getLongitude());
        info.put("time", location.getTime() / 1000);
        return new Gson().toJson(info);
    }

    /**
     * Without the location permission onDenied runs; otherwise onLocation gets the fix, or
     * onError a NetError when there is none.
     */
    public void requestLocation(Context context, Consumer<LocationVO> onLocation, Action onDenied,
                                Consumer<NetError> onError, String scene) {
        try {
            boolean granted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            LocationVO location = mLocation;
            if (!granted) {
                onDenied.run();
            } else if (location != null) {
                onLocation.accept(location);
            } else {
                onError.accept(new NetError(NetError.CODE_LOCAL, "no location fix"));
            }
        } catch (Exception e) {
            Log.e(TAG, "location callback failed", e);
        }
    }
}
