// Stand-in for iFlytek's speech SDK (a cloud service, not served): only what this app calls.
package com.iflytek.cloud;

/** Told the recognizer's set-up result code (0 on success). */
public interface InitListener {
    void onInit(int code);
}
