/*
 * Parcelable grid setting holding a maximum size, 100 unless changed. Its builder ends a request
 * chain: show stores the finished config in the host PhotoMasterRequest.Builder and starts the
 * request at once.
 */
package com.dratetia.support.photomaster;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.IntRange;

public class PhotoGridConfig implements Parcelable {

    private int maxSize;

    private PhotoGridConfig(Builder builder) {
        this.maxSize = builder.maxSize;
    }

    public static Builder newBuilder(PhotoMasterRequest.Builder builder) {
        return new Builder(builder);
    }

    public int getMaxSize() {
        return maxSize;
    }

    public static class Builder {

        private PhotoMasterRequest.Builder host;
        private int maxSize = 100;

        private Builder(PhotoMasterRequest.Builder host) {
            this.host = host;
        }

        /**
         * The range annotation only warns at lint time; any int, negatives included, is stored as
         * given.
         */
        public Builder setMaxSize(@IntRange(from = 0) int maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        /**
         * Returns nothing, so every other section must be configured on the host before gridConfig
         * is opened and shown.
         */
        public void show() {
            host.setGridConfig(buildConfig());
            host.start();
        }

        private PhotoGridConfig buildConfig() {
            checkParams();
            return new PhotoGridConfig(this);
        }

        private void checkParams() {

        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.maxSize);
    }

    public static final Creator<PhotoGridConfig> CREATOR = new Creator<PhotoGridConfig>() {
        public PhotoGridConfig createFromParcel(Parcel in) {
            return new PhotoGridConfig(in);
        }

        public PhotoGridConfig[] newArray(int size) {
            return new PhotoGridConfig[size];
        }
    };

    protected PhotoGridConfig(Parcel in) {
        // Reads the single int that writeToParcel wrote.
        this.maxSize = in.readInt();
    }
}
