package app.vr;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

import cn.com.cyrotor.flutterhouse730.ui.CommonWebViewActivity;

import com.growingio.android.sdk.autotrack.inject.DialogInjector;

import app.util.AppLogger;

public final class PermissionDialogClickListener implements DialogInterface.OnClickListener {
    public final CommonWebViewActivity activity;
    public final Intent intent;

    public PermissionDialogClickListener(CommonWebViewActivity commonWebViewActivity, Intent intent) {
        this.activity = commonWebViewActivity;
        this.intent = intent;
    }

    /**
     * Button index 0 requests permissions, 1 starts the held intent for result with request code
     * 100, and any other index does nothing.
     */
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int code = CommonWebViewActivity.DEFAULT_CODE;
        
        // The click is reported to GrowingIO before any branch, so every button press is recorded.
        DialogInjector.dialogOnClick(null, dialogInterface, i);
        CommonWebViewActivity commonWebViewActivity = activity;
        if (i != 0) {
            if (i == 1) {
                commonWebViewActivity.startActivityForResult(intent, 100);
                return;
            }
            return;
        }
        // API 33 and above also requests READ_MEDIA_IMAGES with callback kind 1. Older versions
        // request only CAMERA with kind 2.
        if (Build.VERSION.SDK_INT >= 33) {
            String[] permissions = {"android.permission.CAMERA", "android.permission.READ_MEDIA_IMAGES"};
            WebViewChooserCallback webViewChooserCallback = new WebViewChooserCallback(commonWebViewActivity, 1);
            AppLogger.requestPermissions(commonWebViewActivity, permissions, webViewChooserCallback);
            return;
        }
        String[] cameraPermissions = {"android.permission.CAMERA"};
        WebViewChooserCallback cameraCallback = new WebViewChooserCallback(commonWebViewActivity, 2);
        AppLogger.requestPermissions(commonWebViewActivity, cameraPermissions, cameraCallback);
    }
}
