/* Stand-in for the iFlytek MSC speech SDK's RecognizerResult (the SDK can't be had): one result in its JSON. */
package com.iflytek.cloud;

public class RecognizerResult {
    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
