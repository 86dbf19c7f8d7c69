package app.vr;

import android.app.Activity;

import cn.com.cyrotor.flutterhouse730.ui.FlyVRWebViewActivity;
import cn.com.cyrotor.flutterhouse730.ui.VRTakeLookActivity;

import app.dispatch.TaskRunnable;
import app.plugin.channel.VrTakeLookChannelPlugin;

/**
 * The type of target depends on mode: 0 means FlyVRWebViewActivity, 1 means VrChatState, and any
 * other value means VRTakeLookActivity. A mismatch throws ClassCastException.
 */
public final class ActivityRunnable implements d7.a {
    public final int mode;
    public final Object target;

    public ActivityRunnable(int i, Object obj) {
        this.mode = i;
        this.target = obj;
    }

    @Override
    public final Object invoke() {
        P6.k unit = P6.k.a;
        int i = mode;
        if (i != 0) {
            if (i == 1) {
                // Mode 1 posts to the plugin's current activity, not to target.
                Activity currentActivity = VrTakeLookChannelPlugin.instance.currentActivity();
                currentActivity.runOnUiThread(new TaskRunnable(9, (VrChatState) target));
            } else {

                VRTakeLookActivity activity = (VRTakeLookActivity) target;
                activity.runOnUiThread(new TaskRunnable(10, activity));
            }

            return unit;
        }
        ((FlyVRWebViewActivity) target).finish();
        return unit;
    }
}
