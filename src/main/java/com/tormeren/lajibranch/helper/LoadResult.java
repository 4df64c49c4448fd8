/*
 * Reports the state of a load: a status, an optional message and an optional error. The
 * constructor is private, so instances come only from success and failure; LOADING has no factory
 * here. All fields are public and can be changed after creation.
 */
package com.tormeren.lajibranch.helper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class LoadResult {
    public enum Status {
        LOADING, SUCCESS, FAILED
    }

    public @Nullable
    String message;

    public @Nullable
    Throwable error;

    public @NonNull
    Status status;

    private LoadResult(@NonNull Status status, @Nullable String message, @Nullable Throwable error) {
        this.message = message;
        this.error = error;
        this.status = status;
    }

    public static LoadResult success() {
        // A success carries an empty message, not null, and no error.
        return new LoadResult(Status.SUCCESS, "", null);
    }

    public static LoadResult failure(@Nullable String msg, @Nullable Throwable error) {
        return new LoadResult(Status.FAILED, msg, error);
    }
}
