// Stand-in for the maker's session library (com.manager): values the server hands the app for the
// session (configs such as the live room's bag icons), kept in memory as maps;
// nothing stores one yet, so every map is empty.
package com.manager;

import java.util.HashMap;
import java.util.Map;

public class SessionManager {
    private static final SessionManager INSTANCE = new SessionManager();
    private final Map<String, Map<String, Object>> mMaps = new HashMap<>();

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    // Asks the session service for the session's configs; it is not here, so the maps stay as they are.
    public void refresh() {
    }

    // The map stored under a key; empty when there is none.
    public synchronized Map<String, Object> getMap(String key) {
        Map<String, Object> map = mMaps.get(key);
        return map == null ? new HashMap<>() : new HashMap<>(map);
    }

}
