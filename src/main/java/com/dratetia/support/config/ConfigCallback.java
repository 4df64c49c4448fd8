/*
 * Receives a group's key-value config map after a remote refresh finishes.
 */
package com.dratetia.support.config;

import java.util.Map;

public interface ConfigCallback {

    void onConfigLoaded(Map<String, String> configs);

}
