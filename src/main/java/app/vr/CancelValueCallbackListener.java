/*
 * Handles cancellation of a dialog by answering the activity's pending filePathCallback with null
 * and then clearing the field.
 */
package app.vr;

import android.content.DialogInterface;
import android.webkit.ValueCallback;

import cn.com.cyrotor.flutterhouse730.ui.CommonWebViewActivity;

public final class CancelValueCallbackListener implements DialogInterface.OnCancelListener {
    public final CommonWebViewActivity activity;

    public CancelValueCallbackListener(CommonWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        ValueCallback valueCallback = activity.filePathCallback;
        if (valueCallback != null) {
            valueCallback.onReceiveValue(null);
        }
        // Cleared even when it was already null, so a second cancel finds null and delivers
        // nothing.
        activity.filePathCallback = null;
    }
}
