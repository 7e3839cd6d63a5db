// Stand-in for the maker's deep-link resolver (com.manager): its short-link service is not here, so a link resolves to itself.
package com.manager;

/**
 * The link the app routes for a deep link that opened it.
 */
public class DeepLinkResolver {
    private static final DeepLinkResolver INSTANCE = new DeepLinkResolver();

    public static DeepLinkResolver getInstance() {
        return INSTANCE;
    }

    public String resolve(String deeplink) {
        return deeplink;
    }
}
