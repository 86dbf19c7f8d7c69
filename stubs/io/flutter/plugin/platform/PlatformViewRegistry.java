// Stand-in for Flutter's embedding (the host engine, not served): only what this app calls.
package io.flutter.plugin.platform;

import java.util.HashMap;
import java.util.Map;

/** View factories by the view type that Dart asks for. */
public class PlatformViewRegistry {
    final Map<String, PlatformViewFactory> factories = new HashMap<>();

    /** False when the view type already has a factory. */
    public boolean registerViewFactory(String viewType, PlatformViewFactory factory) {
        if (factories.containsKey(viewType)) {
            return false;
        }
        factories.put(viewType, factory);
        return true;
    }
}
