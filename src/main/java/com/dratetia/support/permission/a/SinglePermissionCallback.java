/*
 * Receives one permission result per call, as sent for request code 1001.
 */
package com.dratetia.support.permission.a;

import com.dratetia.support.permission.b.Permission;

public interface SinglePermissionCallback {
    void onGranted(Permission permission);
    void onRationale(Permission permission);
    void onDenied(Permission permission);
}
