/*
 * Stand-in for iFlytek's dictation engine (a cloud speech service, not served): there is no engine
 * on this machine, so init reports NO_ENGINE and listening never starts.
 */
package com.iflytek.cloud;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    static final int NO_ENGINE = 21001;
    private final Map<String, String> params = new HashMap<>();

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        if (listener != null) {
            listener.onInit(NO_ENGINE);
        }
        return new SpeechRecognizer();
    }

    /** A null PARAMS clears every parameter set before. */
    public boolean setParameter(String key, String value) {
        if (SpeechConstant.PARAMS.equals(key) && value == null) {
            params.clear();
        } else {
            params.put(key, value);
        }
        return true;
    }

    public int startListening(RecognizerListener listener) {
        return NO_ENGINE;
    }

    public void stopListening() {
    }

    public void destroy() {
    }
}
