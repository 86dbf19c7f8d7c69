// Stand-in for the GrowingIO analytics SDK (not served): keeps the configuration it is started with.
package com.growingio.android.sdk.autotrack;

import android.content.Context;

public final class GrowingAutotracker {
    private static CdpAutotrackConfiguration configuration;

    private GrowingAutotracker() {
    }

    public static void startWithConfiguration(Context context, CdpAutotrackConfiguration config) {
        configuration = config;
    }

    /** The configuration the tracker was started with, or null before the start. */
    public static CdpAutotrackConfiguration getConfiguration() {
        return configuration;
    }
}
