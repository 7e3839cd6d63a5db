// Stand-in for the maker's protocol library (com.solrato.protocol.shake): the shake-to-feedback service.
package com.solrato.protocol.shake;

import android.content.Context;

import com.github.sola.libs.basic.component.service.BaseService;

public interface ShakeService extends BaseService {
    // Sets the service up with what the app does on a shake and the service's log level.
    void init(Context context, ShakeProtocol protocol, int logLevel);

    // How hard a shake must be to count.
    void setLevel(int level);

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
