/*
 * Stand-in for iFlytek's voiceprint engine (a cloud speech service, not served): it has no engine
 * on this machine, so every model command and every verification answers that it failed.
 */
package com.iflytek.cloud;

public class SpeakerVerifier {
    public interface Listener {
        void onResult(boolean success, String message);
    }

    private static final String NO_ENGINE = "声纹服务不可用";

    /** A request for the voiceprint model of authId: a model command, or the download of the digits to read. */
    public void sendRequest(String command, String authId, Listener listener) {
        listener.onResult(false, NO_ENGINE);
    }

    /** Listens for the number read aloud and checks it against the model of authId. */
    public void startListening(String authId, String number, Listener listener) {
        listener.onResult(false, NO_ENGINE);
    }

    public void stopListening() {
    }

    public void destroy() {
    }
}
