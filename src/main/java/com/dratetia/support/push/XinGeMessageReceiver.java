/*
 * Receives push library broadcasts and forwards them to the PushCallback stored in PushManager,
 * passing each event's custom content string. Shown notifications, text messages, clicks and
 * successful registrations are forwarded, while unregister and tag results are ignored. Each
 * handler fetches the callback when its event arrives and does nothing if PushManager.init has not
 * stored one. Clicked notifications whose content is a JSON array are first merged into a single
 * JSON object.
 */
package com.dratetia.support.push;

import android.content.Context;
import android.util.Log;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class XinGeMessageReceiver extends XGPushBaseReceiver {

    private static final String TAG = "XinGeMessageReceiver";

    // 通知展示
    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult showedResult) {
        Log.d(TAG, "onNotifactionShowedResult message: " + showedResult.getCustomContent());
        // The callback is looked up per event rather than cached, so a callback set later by init
        // is still reached.
        PushCallback callback = PushManager.getInstance().getCallback();
        if (callback != null) {
            callback.onNotificationShown(showedResult.getCustomContent());
        }
    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        Log.d(TAG, "onTextMessage message: " + message.getCustomContent());
        PushCallback callback = PushManager.getInstance().getCallback();
        if (callback != null) {
            callback.onMessage(message.getCustomContent());
        }
    }

    // 通知点击回调，actionType=0为该消息被点击
    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult clickedResult) {
        Log.d(TAG, "onNotifactionClickedResult message: " + clickedResult.getCustomContent());
        PushCallback callback = PushManager.getInstance().getCallback();
        // Only action type 0 is forwarded; other click action types reach no callback.
        if (callback != null && clickedResult.getActionType() == 0L) {
            // 通知被点击，只回调点击事件
            String customContent = clickedResult.getCustomContent();
            // Content that begins with [ and ends with ] is treated as a JSON array of objects and
            // flattened before it is handed on.
            if (customContent.startsWith("[")
                    && customContent.endsWith("]")) {
                // 客户消息字段是个数组，单独处理
                try {
                    JSONArray array = new JSONArray(customContent);
                    JSONObject jsonObject = new JSONObject();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        Iterator<String> keys = item.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            // Keys from later objects overwrite earlier ones, and every value
                            // becomes a string: [{"a":1},{"b":"x","a":2}] becomes
                            // {"a":"2","b":"x"}.
                            jsonObject.put(key, item.optString(key));
                        }
                    }

                    // If parsing fails, for example because an element is not an object, the
                    // exception is swallowed and no click is reported.
                    callback.onNotificationClicked(jsonObject.toString());
                } catch (Exception e) {
                    // 不处理
                }
            } else {
                // Non-array content is passed on unchanged.
                callback.onNotificationClicked(clickedResult.getCustomContent());
            }
        }
    }

    // 注册结果
    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
        PushCallback callback = PushManager.getInstance().getCallback();
        // The token is reported only on error code 0 with a non-null context and result; failed
        // registrations reach no callback.
        if (callback != null && context != null && message != null && errorCode == 0) {
            // 4 is the same value that PushManager.getPushType returns.
            callback.onRegistered(4, message.getToken());
        }
    }

    // 反注册结果
    @Override
    public void onUnregisterResult(Context context, int errorCode) {

    }

    // 设置标签结果
    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {

    }

    // 删除标签结果
    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {

    }
}
