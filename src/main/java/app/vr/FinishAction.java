/*
 * Kotlin no-argument function that closes a CommonWebViewActivity. Mode 1 also dispatches an
 * onJumpLogin ChannelEvent on the UI thread unless the launching intent marks the activity as
 * opened from login.
 */
package app.vr;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import android.app.Activity;

import cn.com.cyrotor.flutterhouse730.model.ChannelEvent;
import cn.com.cyrotor.flutterhouse730.ui.CommonWebViewActivity;

public final class FinishAction implements Function0<Unit> {
    public final int mode;
    public final CommonWebViewActivity activity;

    public FinishAction(CommonWebViewActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final Unit invoke() {
        switch (mode) {
            case 0:
                activity.finish();
                return Unit.INSTANCE;
            
                case 1:
                    Activity host = activity;
                    host.finish();
                    // The extra defaults to false, so an intent with no isFromLogin extra also
                    // triggers the onJumpLogin event.
                    if (!host.getIntent().getBooleanExtra("isFromLogin", false)){
                        ChannelEvent channelEvent = new ChannelEvent("onJumpLogin", "onJumpLogin", "");
                        // Queued through runOnUiThread after finish() has been requested; the
                        // dispatcher is built with mode 1.
                        host.runOnUiThread(new ChannelEventDispatcher(channelEvent, 1));
                    }
                    return Unit.INSTANCE;

                
                default:
                    activity.finish();
                    return Unit.INSTANCE;
               
        }
    }
}
