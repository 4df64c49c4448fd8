package com.dratetia.support.courier.api;

/**
 * A module's server, registered under its nickname by the module's CourierIndex.
 */
public interface CourierServer {

    /**
     * Called once by Courier.init with the module's nickname.
     */
    void onApplication(String module);
}
