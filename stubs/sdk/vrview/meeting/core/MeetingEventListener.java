// Stand-in for the VR meeting SDK (not served): only what this app calls.
package sdk.vrview.meeting.core;

public interface MeetingEventListener {
    void onMeetingStart();

    void onMeetingEnd();

    void onError(MeetingErrorEnum errorEnum);

    void onMeetingResume();

    void onMeetingPause();

    void onMeetingJoined(String meetingId);

    void onMeetingLeave();
}
