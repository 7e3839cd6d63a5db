// Stand-in for the maker's tujin base library (com.tujin.base): told when the page's data is to be loaded, and when
// the user asks to load a failed page again.
package com.tujin.base;

public interface LoadStateListener {
    void loadRetry();

    default void loadData() {
    }
}
