// Stand-in for Flutter's embedding (the host engine, not served): only what this app calls.
package io.flutter.plugin.platform;

import android.content.Context;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/** Makes, attaches and disposes the platform views that Dart asks for. */
public class PlatformViewsController {
    private final PlatformViewRegistry registry = new PlatformViewRegistry();
    private final Map<Integer, PlatformView> views = new HashMap<>();
    private Context context;
    private ViewGroup flutterView;

    public PlatformViewRegistry getRegistry() {
        return registry;
    }

    /** Called by the activity that shows Flutter's view. */
    public void attach(Context context, ViewGroup flutterView) {
        this.context = context;
        this.flutterView = flutterView;
    }

    /** Dart's side: create view id of viewType with its creation params and attach it. */
    public PlatformView createView(int id, String viewType, Object creationParams) {
        PlatformViewFactory factory = registry.factories.get(viewType);
        if (factory == null) {
            throw new IllegalStateException("No factory for view type " + viewType);
        }
        PlatformView view = factory.create(context, id, creationParams);
        views.put(id, view);
        flutterView.addView(view.getView());
        view.onFlutterViewAttached(flutterView);
        return view;
    }

    /** Dart's side: the view is gone from the widget tree. */
    public void disposeView(int id) {
        PlatformView view = views.remove(id);
        if (view != null) {
            flutterView.removeView(view.getView());
            view.onFlutterViewDetached();
            view.dispose();
        }
    }
}
