/*
 * Stand-in for the XG push SDK's XGPushRegisterResult (the SDK can't be had): the registered token.
 */
package com.tencent.android.tpush;

public class XGPushRegisterResult {

    private final String token;

    public XGPushRegisterResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
