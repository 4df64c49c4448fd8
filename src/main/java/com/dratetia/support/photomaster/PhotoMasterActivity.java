package com.dratetia.support.photomaster;

import android.content.Intent;

import androidx.annotation.CallSuper;

import com.dratetia.libraries.clui.StatusBarActivity;

import java.util.List;

/**
 * Base activity that turns picker results into PhotoResultCallback calls. Subclasses that override
 * onActivityResult must call super.
 */
public abstract class PhotoMasterActivity extends StatusBarActivity implements PhotoResultCallback {

    @Override
    @CallSuper
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code picks the outcome: 2222 success, 4444 error, 3333 cancel. Anything else
        // is ignored.
        switch (resultCode) {
            case 2222:
                // Success counts only under the code the request was started with, which
                // CLPMActionActivity hands back as "requestCode" (55556 unless requestCode() set
                // another). Success with null data would throw here.
                if (requestCode == data.getIntExtra("requestCode", 55556)) {
                        // Success with a missing or empty list is reported as error code 4.
                        List<String> photoList = data.getStringArrayListExtra("photoData");
                        if (photoList == null || photoList.isEmpty()) {
                            onError(new PhotoMasterException(4, "result is empty!"));
                        } else {
                            onSuccess(photoList);
                        }
                }
                break;
            case 4444:
                // The error path reads a Serializable extra and expects data to be non-null.
                Throwable error = (Throwable) data.getSerializableExtra("exception");
                onError(error);
                break;
            case 3333:
                onCancel();
                break;
            default:
                break;
        }
    }

    protected final PhotoMasterRequest.Builder createRequest() {
        return PhotoRequestFactory.createBuilder(this);
    }
}
