// Stand-in for the flutter_share plugin (a Flutter plugin, not served): only what the engine calls.
package io.flutter.plugins;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

/** Attaches to the engine and does nothing more; sharing is Dart's side here. */
public class FlutterSharePlugin implements FlutterPlugin {
    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
    }
}
