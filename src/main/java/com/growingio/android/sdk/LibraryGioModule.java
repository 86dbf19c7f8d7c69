package com.growingio.android.sdk;

import android.content.Context;

import com.growingio.android.sdk.track.modelloader.TrackerRegistry;
import com.growingio.android.sdk.track.providers.ConfigurationProvider;

/**
 * Interface for defining Components to be used by library.
 */
public abstract class LibraryGioModule {

    /**
     * The result type is inferred at the call site and not checked against configurable here, so a
     * mismatch fails only where the result is used.
     */
    public <T> T getConfiguration(Class<? extends Configurable> configurable) {
        return ConfigurationProvider.get().getConfiguration(configurable);
    }

    /**
     * Allows an application to manually register additional components to replace or augment default
     * components.
     */
    public void registerComponents(Context context, TrackerRegistry registry) {
        // Default empty impl.
    }
}
