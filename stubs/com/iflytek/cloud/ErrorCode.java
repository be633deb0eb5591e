/*
 * Stand-in for iFlytek's result codes (a cloud speech service, not served): the code that
 * SpeechRecognizer returns when it starts.
 */
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
}
