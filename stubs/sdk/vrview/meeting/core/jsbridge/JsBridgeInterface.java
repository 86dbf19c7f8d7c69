// Stand-in for the VR meeting SDK (not served): only what this app calls.
package sdk.vrview.meeting.core.jsbridge;

import android.webkit.JavascriptInterface;

/** The JavaScript object the meeting page calls; passes each call on to the handler. */
public class JsBridgeInterface {
    private final JsBridgeHandler handler;

    public JsBridgeInterface(JsBridgeHandler handler) {
        this.handler = handler;
    }

    /** The page tells of a meeting event (see MeetingManager.raise). */
    @JavascriptInterface
    public void onMeetingEvent(String event, String data) {
        handler.onMeetingEvent(event, data);
    }
}
