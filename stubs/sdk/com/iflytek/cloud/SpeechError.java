/* Stand-in for the iFlytek MSC speech SDK's SpeechError (the SDK can't be had): an error and its text. */
package com.iflytek.cloud;

public class SpeechError extends Exception {
    public SpeechError(String description) {
        super(description);
    }

    public String getErrorDescription() {
        return getMessage();
    }
}
