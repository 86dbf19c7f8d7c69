// Stand-in for the GrowingIO analytics SDK (not served): an empty module marker.
package com.growingio.android.analytics.firebase;

/** The module that forwards events to Firebase Analytics; here only a marker. */
public class FirebaseAnalyticsLibraryModule {
}
