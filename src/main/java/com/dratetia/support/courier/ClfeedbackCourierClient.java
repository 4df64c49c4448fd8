/*
 * Client interface that Courier.getService binds, through its nickname "clfeedback", to the server
 * that ClfeedbackCourierIndex registers. Each call is forwarded to the server method with the same
 * name and parameter types.
 */
package com.dratetia.support.courier;

import android.content.Context;

import com.dratetia.support.courier.annotation.CourierInject;
import com.dratetia.support.courier.api.CourierClient;

import java.util.HashMap;

@CourierInject("clfeedback")
public interface ClfeedbackCourierClient extends CourierClient {

    /**
     * 进入意见反馈page
     * @param context the context
     */
    @Deprecated
    void enterFeedbackActivity(Context context);

    /**
     * 进入填写意见反馈page
     * @param context the context
     */
    @Deprecated
    void enterFillFeedbackActivity(Context context, String type, String extra, HashMap<String, String> params);
}
