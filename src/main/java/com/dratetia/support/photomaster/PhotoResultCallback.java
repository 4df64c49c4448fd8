/*
 * Result contract for a photo request: a non-null string list, a possibly null error, or cancel.
 */
package com.dratetia.support.photomaster;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

interface PhotoResultCallback {

    void onSuccess(@NonNull List<String> result);

    void onError(@Nullable Throwable e);

    void onCancel();
}
