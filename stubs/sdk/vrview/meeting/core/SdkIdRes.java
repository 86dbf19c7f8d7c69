// Stand-in for the VR meeting SDK (not served): only what this app calls.
package sdk.vrview.meeting.core;

/** The ids in the SDK's layouts (stubs/res). */
public final class SdkIdRes {
    public static final int webContainer = R.id.webContainer;

    private SdkIdRes() {
    }
}
