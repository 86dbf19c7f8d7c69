// Stand-in for the GrowingIO analytics SDK (not served): hooks that do nothing here.
package com.growingio.android.sdk.autotrack.inject;

import android.content.DialogInterface;

/** Hook the SDK puts into dialog button listeners to track clicks. */
public final class DialogInjector {
    private DialogInjector() {
    }

    public static void dialogOnClick(DialogInterface.OnClickListener listener, DialogInterface dialog, int which) {
    }
}
