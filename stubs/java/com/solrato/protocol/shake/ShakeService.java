// Stand-in for the maker's protocol library (com.solrato.protocol.shake): the shake-to-feedback service.
package com.solrato.protocol.shake;

public interface ShakeService {
    // Turns shake detection on or off for the whole app.
    void setEnabled(boolean enabled);

    // Whether this device can detect a shake.
    boolean isSupported();

    // Whether the user has switched shake detection on.
    boolean isOpen();

    void open(boolean notify);

    void close();

    void addListener(ShakeStateListener listener);

    // null removes every listener.
    void removeListener(ShakeStateListener listener);
}
