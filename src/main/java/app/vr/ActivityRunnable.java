package app.vr;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import android.app.Activity;

import cn.com.cyrotor.flutterhouse730.ui.FlyVRWebViewActivity;
import cn.com.cyrotor.flutterhouse730.ui.VRTakeLookActivity;

import app.plugin.channel.VrTakeLookChannelPlugin;

/**
 * The type of target depends on mode: 0 means FlyVRWebViewActivity, 1 means VrPlatformView, and any
 * other value means VRTakeLookActivity. A mismatch throws ClassCastException. Modes 1 and 2 are the
 * VR page's back: the web history first, then the page closes.
 */
public final class ActivityRunnable implements Function0<Unit> {
    public final int mode;
    public final Object target;

    public ActivityRunnable(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final Unit invoke() {
        if (mode != 0) {
            if (mode == 1) {
                // Mode 1 posts to the plugin's current activity, not to target.
                Activity currentActivity = VrTakeLookChannelPlugin.INSTANCE.currentActivity();
                VrPlatformView platformView = (VrPlatformView) target;
                currentActivity.runOnUiThread(() -> {
                    if (platformView.webView.canGoBack()) {
                        platformView.webView.goBack();
                    } else {
                        VrPlatformView.Companion.sendVrFinishEvent();
                    }
                });
            } else {

                VRTakeLookActivity activity = (VRTakeLookActivity) target;
                activity.runOnUiThread(() -> {
                    if (activity.webView.canGoBack()) {
                        activity.webView.goBack();
                    } else {
                        activity.finish();
                    }
                });
            }

            return Unit.INSTANCE;
        }
        ((FlyVRWebViewActivity) target).finish();
        return Unit.INSTANCE;
    }
}
