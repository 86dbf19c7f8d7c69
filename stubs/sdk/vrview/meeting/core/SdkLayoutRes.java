// Stand-in for the VR meeting SDK (not served): only what this app calls.
package sdk.vrview.meeting.core;

/** The SDK's layouts (stubs/res). */
public final class SdkLayoutRes {
    public static final int imWebViewActivity = R.layout.im_web_view_activity;

    private SdkLayoutRes() {
    }
}
