// Stand-in for the maker's sola basic library, its service registry (com.github.sola.libs.basic.c.a.c_2, obfuscated as called).
package com.github.sola.libs.basic.c.a;

import android.content.Context;

import com.solrato.protocol.shake.ShakeProtocol;
import com.solrato.protocol.shake.ShakeService;
import com.solrato.protocol.shake.ShakeStateListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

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

    // The shake module: detection needs the device's accelerometer (the host), so it keeps the
    // switches here and tells its listeners when the user's switch changes.
    private static class ShakeSupport implements ShakeService {
        private volatile boolean mEnabled = true;
        private volatile boolean mOpen;
        private final List<ShakeStateListener> mListeners = new CopyOnWriteArrayList<>();
        private volatile ShakeProtocol mProtocol;
        private volatile int mLogLevel;
        private volatile int mLevel;

        @Override
        public void init(Context context, ShakeProtocol protocol, int logLevel) {
            mProtocol = protocol;
            mLogLevel = logLevel;
        }

        @Override
        public void setLevel(int level) {
            mLevel = level;
        }

        @Override
        public void setEnabled(boolean enabled) {
            mEnabled = enabled;
        }

        @Override
        public boolean isSupported() {
            return mEnabled;
        }

        @Override
        public boolean isOpen() {
            return mOpen;
        }

        @Override
        public void open(boolean notify) {
            mOpen = true;
            if (notify) {
                changed();
            }
        }

        @Override
        public void close() {
            mOpen = false;
            changed();
        }

        private void changed() {
            for (ShakeStateListener listener : mListeners) {
                listener.onShakeStateChanged(!mOpen);
            }
        }

        @Override
        public void addListener(ShakeStateListener listener) {
            mListeners.add(listener);
        }

        @Override
        public void removeListener(ShakeStateListener listener) {
            if (listener == null) {
                mListeners.clear();
            } else {
                mListeners.remove(listener);
            }
        }
    }
}
