/*
 * Pairs a photo Uri with a selected flag; PreviewThumbAdapter reads the flag to set each
 * thumbnail's selected state.
 */
package com.dratetia.support.photomaster.pickPhoto.b;

import android.net.Uri;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class PhotoItem {

    private Uri uri;

    private boolean selected;

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
