/*
 * Kotlin no-argument function bound to a CommonWebViewActivity; invoking it opens the activity's
 * camera and returns Unit.
 */
package app.vr;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import cn.com.cyrotor.flutterhouse730.ui.CommonWebViewActivity;

public final class ActivityHookAction implements Function0<Unit> {
    public final int mode;
    public final CommonWebViewActivity activity;

    public ActivityHookAction(CommonWebViewActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final Unit invoke() {
        // The nonzero and the zero branch both call openCamera, so mode does not change what
        // happens.
        if (mode != 0) {
            activity.openCamera();
            return Unit.INSTANCE;
        }
        activity.openCamera();
        return Unit.INSTANCE;
    }
}
