/*
 * Callback for a compression run: onStart when work begins, then onError, or onSuccess with the
 * output and failed files.
 */
package com.dratetia.support.photomaster.compress;

import androidx.annotation.NonNull;

import java.io.File;
import java.util.List;

public interface CompressCallback {
    void onStart();

    void onError(Throwable e);

    void onSuccess(@NonNull List<File> compressedFiles, @NonNull List<File> failedFiles);
}
