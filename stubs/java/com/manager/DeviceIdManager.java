// Stand-in for the maker's device-id (fingerprint) SDK (com.manager): a host SDK, no fingerprint here.
package com.manager;

public class DeviceIdManager {
    private static final DeviceIdManager INSTANCE = new DeviceIdManager();

    public static DeviceIdManager getInstance() {
        return INSTANCE;
    }

    // Empty: the fingerprint service that issues dtu ids is not here.
    public String getDtuId() {
        return "";
    }

    // Empty: the fingerprint service that issues device ids is not here.
    public String getDeviceId() {
        return "";
    }
}
