// Stand-in for the VR meeting SDK (not served): only what this app calls.
package sdk.vrview.meeting.core.jsbridge;

import android.app.Activity;
import android.webkit.WebView;

import sdk.vrview.meeting.core.MeetingManager;

/** Handles the calls of the meeting page in {@code webView} on the activity's UI thread. */
public class JsBridgeHandler {
    private final Activity activity;

    public JsBridgeHandler(Activity activity, WebView webView) {
        this.activity = activity;
    }

    public void onMeetingEvent(String event, String data) {
        activity.runOnUiThread(() -> MeetingManager.instance.raise(event, data));
    }
}
