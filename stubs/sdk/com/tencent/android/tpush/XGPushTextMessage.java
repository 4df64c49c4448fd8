/*
 * Stand-in for the XG push SDK's XGPushTextMessage (the SDK can't be had): the message's custom content.
 */
package com.tencent.android.tpush;

public class XGPushTextMessage {

    private final String customContent;

    public XGPushTextMessage(String customContent) {
        this.customContent = customContent;
    }

    public String getCustomContent() {
        return customContent;
    }
}
