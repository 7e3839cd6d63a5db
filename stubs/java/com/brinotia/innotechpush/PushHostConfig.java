// Stand-in for the maker's push SDK (com.brinotia.innotechpush, a host service): what the SDK asks of the app that hosts it.
package com.brinotia.innotechpush;

public class PushHostConfig {

    // The host app's side.
    public interface PushHost {
        // The alias pushes are addressed to (the logged-in user's), "" for none.
        String getAlias();
    }

    private static volatile PushHost sPushHost;

    public static void setPushHost(PushHost host) {
        sPushHost = host;
    }

    static PushHost getPushHost() {
        return sPushHost;
    }
}
