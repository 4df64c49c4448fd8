/*
 * Receives grouped permission results: onGranted, onRationale and onDenied take lists, and
 * onComplete follows them.
 */
package com.dratetia.support.permission.a;

import com.dratetia.support.permission.b.Permission;

import java.util.List;

public interface MultiPermissionCallback {
    void onComplete();
    void onGranted(List<Permission> permissions);
    void onRationale(List<Permission> permissions);
    void onDenied(List<Permission> permissions);
}
