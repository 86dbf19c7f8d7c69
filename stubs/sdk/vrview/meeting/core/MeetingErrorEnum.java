// Stand-in for the VR meeting SDK (not served): only what this app calls.
package sdk.vrview.meeting.core;

public enum MeetingErrorEnum {
    UNKNOWN
}
