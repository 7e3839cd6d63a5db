// Stand-in for the maker's channel library (com.manager): the install channel's tag (none in this build).
package com.manager;

public class ChannelTagManager {
    private static final ChannelTagManager INSTANCE = new ChannelTagManager();

    public static ChannelTagManager getInstance() {
        return INSTANCE;
    }

    // The tag is written into a channel package by the maker's packer; this build has none.
    public String getTag() {
        return "";
    }
}
