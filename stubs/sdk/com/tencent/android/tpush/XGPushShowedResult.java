/*
 * Stand-in for the XG push SDK's XGPushShowedResult (the SDK can't be had): the message's custom content.
 */
package com.tencent.android.tpush;

public class XGPushShowedResult {

    private final String customContent;

    public XGPushShowedResult(String customContent) {
        this.customContent = customContent;
    }

    public String getCustomContent() {
        return customContent;
    }
}
