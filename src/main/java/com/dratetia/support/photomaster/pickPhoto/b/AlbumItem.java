/*
 * Holds one album for the album list: its display name, the photo Uris whose count is shown and
 * whose first entry is the cover, and the folder path passed on when the album is opened.
 * setPhotos stores the given list itself.
 */
package com.dratetia.support.photomaster.pickPhoto.b;

import android.net.Uri;

import androidx.annotation.RestrictTo;

import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class AlbumItem {

    private String name;

    private List<Uri> photos;

    private String folderPath;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Uri> getPhotos() {
        return photos;
    }

    public void setPhotos(List<Uri> photos) {
        this.photos = photos;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }
}
