/*
 * Keeps one process-wide permission request. setup stores the multi-permission callback and the
 * names, PermissionRequester reads the names back through getInstance, and the notify methods
 * forward its results to the stored callbacks. Each notify method does nothing while its callback
 * is null, so results that arrive after reset are dropped. setup has to run before
 * requestPermissions, because the requester throws on a null or empty name array.
 */
package com.dratetia.support.permission;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import com.dratetia.support.permission.a.MultiPermissionCallback;
import com.dratetia.support.permission.a.PermissionMarker;
import com.dratetia.support.permission.a.SinglePermissionCallback;
import com.dratetia.support.permission.b.Permission;

import java.util.List;

public class PermissionManager {

    private static PermissionManager instance;
    /**
     * Static, so every request shares one requester and the result lists it reuses between
     * requests.
     */
    private static PermissionRequester requester;

    private SinglePermissionCallback singleCallback;
    private MultiPermissionCallback multiCallback;
    private String[] permissions;
    private PermissionMarker marker;

    public static PermissionManager getInstance() {
        if (instance == null) {
            instance = new PermissionManager();
        }
        // Checked apart from instance, so the requester exists after any getInstance call,
        // whichever field was null.
        if (requester == null) {
            requester = new PermissionRequester();
        }
        return instance;
    }

    /**
     * Replaces the callback and names of any earlier request that has not finished; the varargs
     * array itself is stored.
     */
    public void setup(@NonNull MultiPermissionCallback callback, String... permissions) {
        this.multiCallback = callback;
        this.permissions = permissions;
    }

    public SinglePermissionCallback getSingleCallback() {
        return singleCallback;
    }

    public MultiPermissionCallback getMultiCallback() {
        return multiCallback;
    }

    public String[] getPermissions() {
        return permissions;
    }

    public void notifyGranted(Permission permission) {
        if (getSingleCallback() != null) {
            getSingleCallback().onGranted(permission);
        }
    }

    public void notifyRationale(Permission permission) {
        if (getSingleCallback() != null) {
            getSingleCallback().onRationale(permission);
        }
    }

    public void notifyDenied(Permission permission) {
        if (getSingleCallback() != null) {
            getSingleCallback().onDenied(permission);
        }
    }

    public void notifyAllGranted(List<Permission> list) {
        if (getMultiCallback() != null) {
            getMultiCallback().onGranted(list);
        }
    }

    public void notifyAllRationale(List<Permission> list) {
        if (getMultiCallback() != null) {
            getMultiCallback().onRationale(list);
        }
    }

    public void notifyAllDenied(List<Permission> list) {
        if (getMultiCallback() != null) {
            getMultiCallback().onDenied(list);
        }
    }

    public void notifyComplete() {
        if (getMultiCallback() != null) {
            getMultiCallback().onComplete();
        }
    }

    public void requestPermissions(LifecycleOwner owner) {
        requester.requestPermissions(owner);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        requester.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    /**
     * permissions is left in place, so getPermissions keeps returning the last names until the
     * next setup.
     */
    public void reset() {
        this.singleCallback = null;
        this.multiCallback = null;
        this.marker = null;
    }
}
