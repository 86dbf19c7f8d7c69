package app.vr;

import android.webkit.ValueCallback;

import cn.com.cyrotor.flutterhouse730.ui.CommonWebViewActivity;
import cn.com.cyrotor.flutterhouse730.ui.FlyVRWebViewActivity;

public final class WebViewValueCallback implements ValueCallback {
    public final int kind;

    public WebViewValueCallback(int kind) {
        this.kind = kind;
    }

    /**
     * The value is cast to Boolean, so any non-Boolean value throws ClassCastException. Kind 0
     * takes the common-activity branch.
     */
    @Override
    public final void onReceiveValue(Object obj) {
        Boolean isSuccess = (Boolean) obj;
        int i = kind;
        // Only touches the activity's static state; the value itself is unused.
        if (i != 0) {
            int flyCode = FlyVRWebViewActivity.DEFAULT_CODE;
            return;
        }
        int commonCode = CommonWebViewActivity.DEFAULT_CODE;
    }
}
