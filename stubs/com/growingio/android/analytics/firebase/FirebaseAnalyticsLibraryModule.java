// Stand-in for the GrowingIO analytics SDK (not served): plain, recording what it is given.
package com.growingio.android.analytics.firebase;

/** The module that forwards events to Firebase Analytics; here only a marker. */
public class FirebaseAnalyticsLibraryModule {
}
