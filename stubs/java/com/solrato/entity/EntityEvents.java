// Stand-in for the maker's entity library (com.solrato.entity): app-wide EventBus events.
package com.solrato.entity;

public class EntityEvents {

    // The app went to the background.
    public static class AppBackgroundEvent {
    }
}
