// Stand-in for the GrowingIO analytics SDK (not served): logs each tracking payload it is given.
package com.growingio.android.sdk;

import android.util.Log;

public final class Tracker {
    private Tracker() {
    }

    /** Logs a tracking payload. */
    public static void e(String payload) {
        Log.e("Tracker", payload);
    }
}
