// Stand-in for the maker's entity library (com.solrato.entity): app-wide EventBus events.
package com.solrato.entity;

public class AppEvents {

    // The app's process is going away.
    public static class AppDiedEvent {
    }
}
