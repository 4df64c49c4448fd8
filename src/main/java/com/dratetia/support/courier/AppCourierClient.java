package com.dratetia.support.courier;

import android.content.Context;

import com.dratetia.support.courier.annotation.CourierInject;
import com.dratetia.support.courier.api.CourierClient;

import java.util.List;

/**
 * The annotation value must equal the nickname the server registers under, or getService returns
 * null.
 */
@CourierInject("app")
public interface AppCourierClient extends CourierClient {

    // test env
    boolean isTestEvn();

    // pre published env
    boolean isPrePublishEvn();

    // get city
    String getCity();

    // get city code
    String getCityCode();

    /**
     * Kept only for existing callers.
     */
    @Deprecated
    void openUrl(Context context, String eventId, String params);

    // get device token
    String getDeviceToken();

    // get car number
    List<String> getCarNumber();

}
