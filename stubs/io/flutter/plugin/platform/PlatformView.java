// Stand-in for Flutter's embedding (the host engine, not served): only what this app calls.
package io.flutter.plugin.platform;

import android.view.View;

/** An Android view that Flutter embeds in its own view. */
public interface PlatformView {
    View getView();

    default void onFlutterViewAttached(View flutterView) {
    }

    default void onFlutterViewDetached() {
    }

    void dispose();
}
