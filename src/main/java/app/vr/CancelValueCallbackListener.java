package app.vr;

import android.content.DialogInterface;
import android.webkit.ValueCallback;

import cn.com.cyrotor.flutterhouse730.ui.CommonWebViewActivity;

public final class CancelValueCallbackListener implements DialogInterface.OnCancelListener {
    public final CommonWebViewActivity activity;

    public CancelValueCallbackListener(CommonWebViewActivity commonWebViewActivity) {
        this.activity = commonWebViewActivity;
    }

    /**
     * Answers any pending file chooser callback with null, then clears it, so the same callback is
     * not answered a second time.
     */
    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        CommonWebViewActivity commonWebViewActivity = activity;
        ValueCallback valueCallback = commonWebViewActivity.filePathCallback;
        if (valueCallback != null) {
            valueCallback.onReceiveValue(null);
        }
        commonWebViewActivity.filePathCallback = null;
    }
}
