package com.brimevex.mall.app;

import android.content.Context;

/**
 * The application hands out the app's services by name (the pages cast their application context
 * to it).
 */
public interface AppServiceProvider {

    /** A new instance of the service for this context, or null for an unknown name. */
    Object getService(Context context, String name);
}
