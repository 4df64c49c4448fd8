/*
 * Loading this class, as Courier.init does by name for module "app", registers the app server.
 */
package com.dratetia.support.courier;

import com.tormeren.lajibranch.courier.AppCourierServer;

public final class AppCourierIndex {

    static {
        Courier.getInstance().registerServer("app", new AppCourierServer());
    }

}
