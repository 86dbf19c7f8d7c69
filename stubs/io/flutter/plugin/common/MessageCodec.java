// Stand-in for Flutter's embedding (the host engine, not served): only what this app calls.
package io.flutter.plugin.common;

/** Marks how a platform view's creation params are encoded; this host hands them over as objects. */
public interface MessageCodec<T> {
}
