// Stand-in for iFlytek's speech SDK (a cloud service, not served): only what this app calls.
package com.iflytek.cloud;

/** Hears what the microphone and the cloud report while the recognizer listens. */
public interface RecognizerListener {
    /** Loudness the microphone hears, 0 (silence) to 100. */
    void onVolumeChanged(int volume);

    /** A piece of the recognized text; isLast marks the end of the utterance. */
    void onResult(RecognizerResult result, boolean isLast);

    void onError(SpeechError error);
}
