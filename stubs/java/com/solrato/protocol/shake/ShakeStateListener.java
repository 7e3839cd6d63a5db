// Stand-in for the maker's protocol library (com.solrato.protocol.shake): told when the shake switch changes.
package com.solrato.protocol.shake;

public interface ShakeStateListener {
    // closed: whether shake detection is now off.
    void onShakeStateChanged(boolean closed);
}
