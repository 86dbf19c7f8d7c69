// Stand-in for iFlytek's speech SDK (a cloud service, not served): only what this app calls.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private static SpeechUtility utility;

    private SpeechUtility() {
    }

    /** Creates the SDK's utility with its "appid=..." parameters; later calls replace it. */
    public static SpeechUtility createUtility(Context context, String params) {
        utility = new SpeechUtility();
        return utility;
    }

    public static SpeechUtility getUtility() {
        return utility;
    }

}
