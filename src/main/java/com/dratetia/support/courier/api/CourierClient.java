package com.dratetia.support.courier.api;

/**
 * Marker of the client interfaces Courier.getService makes proxies for.
 */
public interface CourierClient {
}
