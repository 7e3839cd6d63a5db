// Stand-in for the maker's sola basic library, its service registry under its plain name (the obfuscated c_2 is the same registry).
package com.github.sola.libs.basic.component.service;

import com.github.sola.libs.basic.c.a.c_2;

public class ServiceManager {
    private static final ServiceManager INSTANCE = new ServiceManager();

    public static ServiceManager getInstance() {
        return INSTANCE;
    }

    /** The service registered under name, or null if none. */
    public BaseService getService(String name) {
        return c_2.a().a(name, BaseService.class);
    }

    /** The service registered under name, or null if none or of another type. */
    public <T> T getService(String name, Class<T> type) {
        return c_2.a().a(name, type);
    }
}
