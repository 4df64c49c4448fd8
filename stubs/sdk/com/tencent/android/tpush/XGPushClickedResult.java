/*
 * Stand-in for the XG push SDK's XGPushClickedResult (the SDK can't be had): the action type (0 for a click on
 * the notification) and the message's custom content.
 */
package com.tencent.android.tpush;

public class XGPushClickedResult {

    private final long actionType;
    private final String customContent;

    public XGPushClickedResult(long actionType, String customContent) {
        this.actionType = actionType;
        this.customContent = customContent;
    }

    public long getActionType() {
        return actionType;
    }

    public String getCustomContent() {
        return customContent;
    }
}
