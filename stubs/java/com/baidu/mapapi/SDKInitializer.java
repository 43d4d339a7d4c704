/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.SDKInitializer (the SDK is not served). The
 * real one checks the app key and loads the map engine; here it keeps the application context,
 * from which BitmapDescriptorFactory reads resources.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context sContext;

    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        if (sContext == null) {
            throw new IllegalStateException("SDKInitializer.initialize was not called");
        }
        return sContext;
    }
}
