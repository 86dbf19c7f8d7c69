// Stand-in for iFlytek's speech SDK (a cloud service, not served): only what this app calls.
package com.iflytek.cloud;

import android.os.Bundle;

/** Hears what the microphone and the cloud report while the recognizer listens. */
public interface RecognizerListener {
    /** Loudness the microphone hears, 0 (silence) to 30, with the audio it was heard in. */
    void onVolumeChanged(int volume, byte[] data);

    void onBeginOfSpeech();

    void onEndOfSpeech();

    /** A piece of the recognized text; isLast marks the end of the utterance. */
    void onResult(RecognizerResult result, boolean isLast);

    void onError(SpeechError error);

    void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}
