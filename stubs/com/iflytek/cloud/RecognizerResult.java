// Stand-in for iFlytek's speech SDK (a cloud service, not served): only what this app calls.
package com.iflytek.cloud;

/** One partial result: the text the cloud recognized. */
public class RecognizerResult {
    private final String text;

    public RecognizerResult(String text) {
        this.text = text;
    }

    public String getResultString() {
        return text;
    }
}
