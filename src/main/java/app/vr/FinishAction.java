package app.vr;

import android.app.Activity;

import cn.com.cyrotor.flutterhouse730.model.ChannelEvent;
import cn.com.cyrotor.flutterhouse730.ui.CommonWebViewActivity;

public final class FinishAction implements d7.a {
    public final int mode;
    public final CommonWebViewActivity activity;

    public FinishAction(CommonWebViewActivity commonWebViewActivity, int i) {
        this.mode = i;
        this.activity = commonWebViewActivity;
    }

    /**
     * Every mode finishes the activity. Mode 1 also sends a login jump event unless the intent
     * says it came from login.
     */
    @Override
    public final Object invoke() {
        int i = mode;
        P6.k unit = P6.k.a;
        switch (i) {
            case 0:
                activity.finish();
                return unit;
            
                case 1:
                    Activity host = activity;
                    host.finish();
                    // The extra is read from the intent after finish(), and the event is posted to
                    // the UI thread.
                    if (!host.getIntent().getBooleanExtra("isFromLogin", false)){
                        ChannelEvent channelEvent = new ChannelEvent("onJumpLogin","onJumpLogin", null, 4, null);
                        host.runOnUiThread(new ChannelEventDispatcher(channelEvent, 1));
                    }
                    return unit;

                
                default:
                    activity.finish();
                    return unit;
               
        }
    }
}
