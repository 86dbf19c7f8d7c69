// Stand-in for iFlytek's speech SDK (a cloud service, not served): only what this app calls.
package com.iflytek.cloud;

/**
 * One partial result in dictation's JSON form: its sentence number "sn", "ls" on the last one, and
 * its words under "ws"[]."cw"[]."w".
 */
public class RecognizerResult {
    private final String json;

    public RecognizerResult(String json) {
        this.json = json;
    }

    public String getResultString() {
        return json;
    }
}
