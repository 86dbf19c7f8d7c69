/*
 * Click handler for a chooser dialog in the web view. Button 0 requests camera permission, plus
 * READ_MEDIA_IMAGES on API 33 and later, and hands the outcome to a WebViewChooserCallback. Button
 * 1 launches the stored intent for a result with request code 100. Any other value does nothing.
 */
package app.vr;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

import cn.com.cyrotor.flutterhouse730.ui.CommonWebViewActivity;

import com.growingio.android.sdk.autotrack.inject.DialogInjector;

import app.util.AppLogger;

public final class PermissionDialogClickListener implements DialogInterface.OnClickListener {
    public final CommonWebViewActivity activity;
    public final Intent intent;

    public PermissionDialogClickListener(CommonWebViewActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Reports the click to DialogInjector before any branching, so every button, including
        // ignored ones, is recorded.
        DialogInjector.dialogOnClick(null, dialogInterface, which);
        if (which != 0) {
            if (which == 1) {
                activity.startActivityForResult(intent, 100);
                return;
            }
            return;
        }
        // TIRAMISU is API 33; the callback gets mode 1 for the two-permission request and mode 2
        // for the camera-only one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES};
            AppLogger.requestPermissions(activity, permissions, new WebViewChooserCallback(activity, 1));
            return;
        }
        String[] cameraPermissions = {Manifest.permission.CAMERA};
        AppLogger.requestPermissions(activity, cameraPermissions, new WebViewChooserCallback(activity, 2));
    }
}
