// Stand-in for the maker's sola basic library (com.github.sola.libs.basic.executor): the app's shared background threads.
package com.github.sola.libs.basic.executor;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AppExecutors {
    private static final Executor BACKGROUND = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "app-background");
        thread.setDaemon(true);
        return thread;
    });

    public static Executor background() {
        return BACKGROUND;
    }
}
