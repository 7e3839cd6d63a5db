// Stand-in for the maker's protocol library (com.solrato.protocol.shake): the shake-to-feedback service.
package com.solrato.protocol.shake;

public interface ShakeService {
    // Turns shake detection on or off for the whole app.
    void setEnabled(boolean enabled);
}
