/*
 * Collects the SDK's library modules and the application's own module, and feeds all of them into
 * one TrackerRegistry. The constructor logs each discovered library module at debug level and
 * builds the single app module. registerComponents then creates each library module, has it
 * register into the shared registry in a fixed order, and passes the registry to the app module
 * last.
 */
package com.growingio.android.sdk;

import android.content.Context;
import android.util.Log;

import com.growingio.android.sdk.autotrack.GrowingAppModule;
import com.growingio.android.sdk.track.modelloader.TrackerRegistry;

final class GeneratedGioModuleImpl extends GeneratedGioModule {

    /**
     * Built once in the constructor and reused by every registerComponents call, unlike the
     * library modules, which are created anew on each call.
     */
    private final GrowingAppModule appModule;

    public GeneratedGioModuleImpl(Context context) {
        Log.d("GIO",
                "Discovered GIOModule from annotation: com.growingio.android.debugger.DebuggerLibraryGioModule");
        Log.d("GIO",
                "Discovered GIOModule from annotation: com.growingio.android.okhttp3.OkhttpLibraryGioModule");
        Log.d("GIO",
                "Discovered GIOModule from annotation: com.growingio.android.sdk.autotrack.AutotrackerLibraryModule");
        Log.d("GIO",
                "Discovered GIOModule from annotation: com.growingio.android.circler.CirclerLibraryGioModule");
        Log.d("GIO",
                "Discovered GIOModule from annotation: com.growingio.android.json.JsonLibraryModule");
        Log.d("GIO",
                "Discovered GIOModule from annotation: com.growingio.android.database.DatabaseLibraryModule");
        Log.d("GIO",
                "Discovered GIOModule from annotation: com.growingio.android.hybrid.HybridLibraryGioModule");
        appModule = new GrowingAppModule();
    }


    @Override
    public void registerComponents(Context context, TrackerRegistry registry) {
        // One variable is reassigned for each of the seven library modules, and each module
        // receives the same context and registry in the order written here.
        LibraryGioModule manifestModule = new com.growingio.android.debugger.DebuggerLibraryGioModule();
        manifestModule.registerComponents(context, registry);

        manifestModule = new com.growingio.android.okhttp3.OkhttpLibraryGioModule();
        manifestModule.registerComponents(context, registry);

        manifestModule = new com.growingio.android.sdk.autotrack.AutotrackerLibraryModule();
        manifestModule.registerComponents(context, registry);

        manifestModule = new com.growingio.android.circler.CirclerLibraryGioModule();
        manifestModule.registerComponents(context, registry);

        manifestModule = new com.growingio.android.json.JsonLibraryModule();
        manifestModule.registerComponents(context, registry);

        manifestModule = new com.growingio.android.database.DatabaseLibraryModule();
        manifestModule.registerComponents(context, registry);

        manifestModule = new com.growingio.android.hybrid.HybridLibraryGioModule();
        manifestModule.registerComponents(context, registry);
        // The app module runs after all seven library modules, so its registration call is the
        // last one made on the registry.
        appModule.registerComponents(context, registry);
    }
}
