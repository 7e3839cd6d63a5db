// Stand-in for the maker's sola basic library, its service registry (com.github.sola.libs.basic.c.a.c_2, obfuscated as called).
package com.github.sola.libs.basic.c.a;

import com.solrato.protocol.shake.ShakeService;

import java.util.HashMap;
import java.util.Map;

/**
 * a() is the registry, a(name, type) the service registered under a name (null if none or of
 * another type). The modules of this build register: "SHAKE-SUPPORT".
 */
public class c_2 {
    private static final c_2 INSTANCE = new c_2();

    private final Map<String, Object> mServices = new HashMap<>();

    private c_2() {
        mServices.put("SHAKE-SUPPORT", new ShakeSupport());
    }

    public static c_2 a() {
        return INSTANCE;
    }

    public synchronized <T> T a(String name, Class<T> type) {
        Object service = mServices.get(name);
        return type.isInstance(service) ? type.cast(service) : null;
    }

    // The shake module: detection needs the device's accelerometer (the host), so it keeps only
    // the switch here.
    private static class ShakeSupport implements ShakeService {
        private volatile boolean mEnabled = true;

        @Override
        public void setEnabled(boolean enabled) {
            mEnabled = enabled;
        }
    }
}
