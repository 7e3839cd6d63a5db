// Stand-in for the maker's sola utils library (com.github.sola.libs.utils.env): the app's environment with the maker's services.
package com.github.sola.libs.utils.env;

public class EnvUtils {
    private static final EnvUtils INSTANCE = new EnvUtils();

    public static EnvUtils getInstance() {
        return INSTANCE;
    }

    // The app's id with the maker's services: the key the app hands the maker's other SDKs.
    public String getAppId() {
        return "demoapp";
    }
}
