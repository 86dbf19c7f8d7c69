package app.vr;

import cn.com.cyrotor.flutterhouse730.ui.CommonWebViewActivity;

public final class ActivityHookAction implements d7.a {
    public final int mode;
    public final CommonWebViewActivity activity;

    public ActivityHookAction(CommonWebViewActivity activity, int i) {
        this.mode = i;
        this.activity = activity;
    }

    /**
     * Both modes open the camera on the held activity; mode only picks the branch. The shared unit
     * value is always returned.
     */
    @Override
    public final Object invoke() {
        P6.k unit = P6.k.a;
        CommonWebViewActivity commonWebViewActivity = activity;
        if (mode != 0) {
            int code = CommonWebViewActivity.DEFAULT_CODE;
            commonWebViewActivity.openCamera();
            return unit;
        }
        int defaultCode = CommonWebViewActivity.DEFAULT_CODE;
        commonWebViewActivity.openCamera();
        return unit;
    }
}
