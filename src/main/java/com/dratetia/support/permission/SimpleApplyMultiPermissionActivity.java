package com.dratetia.support.permission;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Asks for PermissionManager's pending permissions and hands the answer to
 * {@link PermissionRequest2#onRequestPermissionsResult}; it shows nothing of its own.
 */
public class SimpleApplyMultiPermissionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation: after recreation the earlier request is still pending and
        // answers in onRequestPermissionsResult.
        if (savedInstanceState == null) {
            PermissionManager.getInstance().requestPermissions(this);
        }
        // all were held already: the callback has been told and cleared
        if (PermissionManager.getInstance().getMultiCallback() == null) {
            // Nothing is left to ask, so close at once rather than stay invisible.
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionRequest2.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        // Finished after every answer, granted or denied.
        finish();
    }
}
