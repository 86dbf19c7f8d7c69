// Stand-in for Flutter's embedding (the host engine, not served): only what this app calls.
package io.flutter.plugin.common;

/** The engine's channel to Dart; channels register their handlers on it by name. */
public interface BinaryMessenger {
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    void setStreamHandler(String channel, EventChannel.StreamHandler handler);
}
