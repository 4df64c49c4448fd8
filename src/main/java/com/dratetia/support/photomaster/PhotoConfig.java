/*
 * Parcelable settings for picking photos: a maximum count, storage path, mode, string filters and
 * an int array of selected photos. A nested builder opened from
 * PhotoMasterRequest.Builder.photoConfig collects them. build fills defaults, stores the finished
 * config in that host builder and returns the host, so the chain carries on there.
 */
package com.dratetia.support.photomaster;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.IntRange;

public class PhotoConfig implements Parcelable {

    private int maxCount; //图片选择最大数
    private String storagePath;
    private int mode;
    private String[] filters; //图片筛选
    private int[] selectedPhotos; //已选择的图片

    public static Builder newBuilder(PhotoMasterRequest.Builder host) {
        return new Builder(host);
    }

    /**
     * Only maxCount has a setter; storagePath and mode keep their Java defaults, null and 0, and
     * applyDefaults fills the arrays.
     */
    public static class Builder {

        private PhotoMasterRequest.Builder host;
        private int maxCount;
        private String storagePath;
        private int mode;
        private String[] filters;
        private int[] selectedPhotos;

        Builder(PhotoMasterRequest.Builder builder) {
            this.host = builder;
        }

        public Builder setMaxCount(@IntRange(from = 1) int maxCount) {
            this.maxCount = maxCount;
            return this;
        }

        /**
         * A second build on the same host replaces the config stored by the first.
         */
        public PhotoMasterRequest.Builder build() {
            applyDefaults();
            host.setConfig(new PhotoConfig(this));
            return host;
        }

        private void applyDefaults() {
            // The range annotation is only a lint hint, so 0, a negative value or no call at all
            // gives a limit of 1.
            if (maxCount <= 0) {
                maxCount = 1;
            }
            // Empty arrays keep the getters from returning null, both here and after unparceling.
            if (filters == null) {
                filters = new String[]{};
            }
            if (selectedPhotos == null) {
                selectedPhotos = new int[]{};
            }
        }

    }

    private PhotoConfig(Builder builder) {
        maxCount = builder.maxCount;
        storagePath = builder.storagePath;
        mode = builder.mode;
        filters = builder.filters;
        selectedPhotos = builder.selectedPhotos;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public String getStoragePath() {
        return storagePath;
    }

    public int getMode() {
        return mode;
    }

    public String[] getFilters() {
        return filters;
    }

    public int[] getSelectedPhotos() {
        return selectedPhotos;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor, field by field.
        dest.writeInt(this.maxCount);
        dest.writeString(this.storagePath);
        dest.writeInt(this.mode);
        dest.writeStringArray(this.filters);
        dest.writeIntArray(this.selectedPhotos);
    }

    public static final Creator<PhotoConfig> CREATOR = new Creator<PhotoConfig>() {
        public PhotoConfig createFromParcel(Parcel in) {
            return new PhotoConfig(in);
        }

        public PhotoConfig[] newArray(int size) {
            return new PhotoConfig[size];
        }
    };

    protected PhotoConfig(Parcel in) {
        this.maxCount = in.readInt();
        this.storagePath = in.readString();
        this.mode = in.readInt();
        this.filters = in.createStringArray();
        this.selectedPhotos = in.createIntArray();
    }
}
