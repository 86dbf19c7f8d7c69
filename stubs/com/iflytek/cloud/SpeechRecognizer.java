// Stand-in for iFlytek's speech SDK (a cloud service, not served): only what this app calls.
package com.iflytek.cloud;

import android.content.Context;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The recognizer: keeps the parameters it is given and, while listening, hands its listener what
 * the host side (the tests, playing the microphone and the cloud) gives it through
 * {@link #giveVolume}, {@link #giveResult} and {@link #giveError}.
 */
public class SpeechRecognizer {
    private static SpeechRecognizer recognizer;
    private final Map<String, String> parameters = new HashMap<>();
    private RecognizerListener listener;
    private boolean listening;
    private int sentences;

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener initListener) {
        recognizer = new SpeechRecognizer();
        initListener.onInit(0);
        return recognizer;
    }

    /** The recognizer created last. */
    public static SpeechRecognizer getRecognizer() {
        return recognizer;
    }

    public void setParameter(String key, String value) {
        parameters.put(key, value);
    }

    public String getParameter(String key) {
        return parameters.get(key);
    }

    /** Starts the microphone; returns 0 (success). */
    public int startListening(RecognizerListener listener) {
        this.listener = listener;
        listening = true;
        sentences = 0;
        return 0;
    }

    public boolean isListening() {
        return listening;
    }

    /** Stops the microphone; what was heard may still come back as results. */
    public void stopListening() {
        listening = false;
    }

    /** Ends the session: nothing more reaches the listener. */
    public void cancel() {
        listening = false;
        listener = null;
    }

    /** The microphone's loudness, 0 to 30. */
    public void giveVolume(int volume) {
        if (listening) {
            listener.onVolumeChanged(volume, new byte[0]);
        }
    }

    /** A piece of recognized text, handed on as the next sentence; the last one ends the session. */
    public void giveResult(String text, boolean isLast) {
        RecognizerListener heard = listener;
        if (heard != null) {
            String json = new Gson().toJson(Map.of(
                    "sn", ++sentences, "ls", isLast, "ws", List.of(Map.of("cw", List.of(Map.of("w", text))))));
            if (isLast) {
                cancel();
            }
            heard.onResult(new RecognizerResult(json), isLast);
        }
    }

    /** Ends the session with an error. */
    public void giveError(int code) {
        RecognizerListener heard = listener;
        if (heard != null) {
            cancel();
            heard.onError(new SpeechError(code));
        }
    }
}
