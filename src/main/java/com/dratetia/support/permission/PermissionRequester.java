/*
 * Asks the platform only for permissions not yet held and turns its answer into callbacks on
 * PermissionManager. requestPermissions checks each stored name and reports at once when all are
 * held; otherwise it requests the missing ones under code 1002. onRequestPermissionsResult then
 * sorts each answer into granted, rationale or denied. The three lists are fields reused between
 * requests, so names found held before the dialog are reported together with those granted in it,
 * and every result ends in reset.
 */
package com.dratetia.support.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;

import com.dratetia.support.permission.b.Permission;

import java.util.ArrayList;
import java.util.List;

public class PermissionRequester {

    List<Permission> rationalePermissions;
    List<Permission> deniedPermissions;
    List<Permission> grantedPermissions;

    public void requestPermissions(LifecycleOwner owner) {
        List<String> deniedNames = new ArrayList<>();
        // Lists are cleared rather than replaced, so a list handed to an earlier callback is
        // emptied here if that callback kept it.
        if (rationalePermissions == null) {
            rationalePermissions = new ArrayList<>();
        } else {
            rationalePermissions.clear();
        }
        if (deniedPermissions == null) {
            deniedPermissions = new ArrayList<>();
        } else {
            deniedPermissions.clear();
        }
        if (grantedPermissions == null) {
            grantedPermissions = new ArrayList<>();
        } else {
            grantedPermissions.clear();
        }
        String[] requestPermissions = PermissionManager.getInstance().getPermissions();
        // Throws when setup stored no names, before any check or platform call.
        if (requestPermissions == null || requestPermissions.length == 0) {
            throw new IllegalArgumentException("list is not null or size 0");
        }

        // Only AppCompatActivity and Fragment owners are checked; any other owner leaves both
        // lists empty, fails the all-granted test below and ends in reset with no callback.
        if (owner instanceof AppCompatActivity) {
            for (String requestPermission : requestPermissions) {
                if (ContextCompat.checkSelfPermission((AppCompatActivity) owner, requestPermission) != PackageManager.PERMISSION_GRANTED) {
                    deniedNames.add(requestPermission);
                } else {
                    grantedPermissions.add(new Permission(requestPermission, true));
                }
            }
        } else if (owner instanceof Fragment) {
            Fragment fragment = (Fragment) owner;
            // A fragment not attached to an activity returns without a callback or reset.
            if (fragment.getActivity() == null) {
                return;
            }
            for (String requestPermission : requestPermissions) {
                if (ContextCompat.checkSelfPermission(fragment.getActivity(), requestPermission) != PackageManager.PERMISSION_GRANTED) {
                    deniedNames.add(requestPermission);
                } else {
                    grantedPermissions.add(new Permission(requestPermission, true));
                }
            }
        }
        // With every name already held, e.g. 2 of 2, the dialog is skipped and onGranted,
        // onComplete and reset run at once.
        if (grantedPermissions != null && grantedPermissions.size() == requestPermissions.length) {
            PermissionManager.getInstance().notifyAllGranted(grantedPermissions);
            PermissionManager.getInstance().notifyComplete();
            PermissionManager.getInstance().reset();
            return;
        }
        // Only missing names are asked for: with A held and B missing, just B is requested while A
        // waits in grantedPermissions.
        String[] toRequest = deniedNames.toArray(new String[deniedNames.size()]);
        if (toRequest.length != 0) {
            if (owner instanceof AppCompatActivity) {
                ActivityCompat.requestPermissions((AppCompatActivity) owner, toRequest, 1002);
            } else if (owner instanceof Fragment) {
                ((Fragment) owner).requestPermissions(toRequest, 1002);
            }
        } else {
            // Reached only by an owner of neither type, because otherwise every name landed in one
            // of the two lists.
            PermissionManager.getInstance().reset();
        }
    }

    /**
     * Lists are created lazily here as well, since a result can arrive before requestPermissions
     * ever ran.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (rationalePermissions == null) {
            rationalePermissions = new ArrayList<>();
        }
        if (deniedPermissions == null) {
            deniedPermissions = new ArrayList<>();
        }
        if (grantedPermissions == null) {
            grantedPermissions = new ArrayList<>();
        }

        // Code 1001 reports each permission on its own through the single callback, with no
        // onComplete.
        if (requestCode == 1001) {
            // An empty result array means the request was interrupted and is treated as a
            // cancellation.
            if (grantResults.length > 0) {
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        PermissionManager.getInstance().notifyGranted(new Permission(permissions[i], true));
                    } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                        PermissionManager.getInstance().notifyRationale(new Permission(permissions[i], false, true));
                    } else {
                        PermissionManager.getInstance().notifyDenied(new Permission(permissions[i], false, false));
                    }
                }
            } else {
                PermissionManager.getInstance().reset();
            }
        }

        if (requestCode == 1002) {
            // An empty 1002 result skips every callback, onComplete included, and only resets.
            if (grantResults.length > 0) {
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        grantedPermissions.add(new Permission(permissions[i], true));
                    } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                        rationalePermissions.add(new Permission(permissions[i], false, true));
                    } else {
                        deniedPermissions.add(new Permission(permissions[i], false, false));
                    }
                }
                // Each non-empty list goes to its own callback in the order granted, rationale,
                // denied, and then onComplete. E.g. A held beforehand, B denied with rationale and
                // C denied without give onGranted([A]), onRationale([B]), onDenied([C]),
                // onComplete().
                if (grantedPermissions != null && grantedPermissions.size() != 0) {
                    PermissionManager.getInstance().notifyAllGranted(grantedPermissions);
                }
                if (rationalePermissions != null && rationalePermissions.size() != 0) {
                    PermissionManager.getInstance().notifyAllRationale(rationalePermissions);
                }
                if (deniedPermissions != null && deniedPermissions.size() != 0) {
                    PermissionManager.getInstance().notifyAllDenied(deniedPermissions);
                }
                PermissionManager.getInstance().notifyComplete();
            }
        }
        // Runs for any request code, so even a result this class does not handle clears the stored
        // callbacks.
        PermissionManager.getInstance().reset();
    }
}
