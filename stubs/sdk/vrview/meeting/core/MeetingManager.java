// Stand-in for the VR meeting SDK (not served): only what this app calls.
package sdk.vrview.meeting.core;

/** Holds the listener of meeting events and tells it of each event the host side raises. */
public class MeetingManager {
    public static final MeetingManager instance = new MeetingManager();

    private MeetingEventListener listener;

    private MeetingManager() {
    }

    public void setEventListener(MeetingEventListener listener) {
        this.listener = listener;
    }

    /**
     * Raises one event: start, end, error (data is a {@link MeetingErrorEnum} name), resume, pause,
     * join (data is the meeting id) or leave.
     */
    public void raise(String event, String data) {
        if (listener == null) {
            return;
        }
        switch (event) {
            case "start": listener.onMeetingStart(); break;
            case "end": listener.onMeetingEnd(); break;
            case "error": listener.onError(MeetingErrorEnum.valueOf(data)); break;
            case "resume": listener.onMeetingResume(); break;
            case "pause": listener.onMeetingPause(); break;
            case "join": listener.onMeetingJoined(data); break;
            case "leave": listener.onMeetingLeave(); break;
            default: break;
        }
    }
}
