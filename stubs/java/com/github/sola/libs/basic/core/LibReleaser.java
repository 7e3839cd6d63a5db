// Stand-in for the maker's sola basic library: release() frees what its modules hold for the launch; the stand-ins here hold nothing.
package com.github.sola.libs.basic.core;

public class LibReleaser {

    public static void release() {
    }
}
