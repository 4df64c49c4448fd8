/*
 * Stand-in for the XG push SDK's XGPushBaseReceiver (the SDK can't be had): turns the SDK's broadcasts
 * (action ACTION_FEEDBACK with EXTRA_TYPE register/show/click, action ACTION_PUSH_MESSAGE for a text message)
 * into the receiver's callbacks.
 */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {

    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.xg.vip.action.PUSH_MESSAGE";
    public static final String ACTION_FEEDBACK = "com.tencent.android.xg.vip.action.FEEDBACK";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_ERROR_CODE = "errorCode";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_ACTION_TYPE = "actionType";
    public static final String EXTRA_CUSTOM_CONTENT = "customContent";
    public static final int TYPE_REGISTER = 1;
    public static final int TYPE_SHOW = 2;
    public static final int TYPE_CLICK = 3;

    @Override
    public void onReceive(Context context, Intent intent) {
        String content = intent.getStringExtra(EXTRA_CUSTOM_CONTENT);
        if (ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
            onTextMessage(context, new XGPushTextMessage(content));
            return;
        }
        switch (intent.getIntExtra(EXTRA_TYPE, 0)) {
            case TYPE_REGISTER:
                onRegisterResult(context, intent.getIntExtra(EXTRA_ERROR_CODE, -1),
                        new XGPushRegisterResult(intent.getStringExtra(EXTRA_TOKEN)));
                break;
            case TYPE_SHOW:
                onNotifactionShowedResult(context, new XGPushShowedResult(content));
                break;
            case TYPE_CLICK:
                onNotifactionClickedResult(context,
                        new XGPushClickedResult(intent.getLongExtra(EXTRA_ACTION_TYPE, 0L), content));
                break;
            default:
                break;
        }
    }

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult showedResult);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult clickedResult);

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);
}
