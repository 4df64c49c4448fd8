/*
 * Package-private route to a request builder bound to the given activity.
 */
package com.dratetia.support.photomaster;

import android.app.Activity;

public class PhotoRequestFactory {

    static PhotoMasterRequest.Builder createBuilder(Activity activity) {
        return PhotoMasterRequest.newBuilder(activity);
    }

}
