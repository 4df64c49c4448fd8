package com.dratetia.support.photomaster;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Options of the host's request: take a photo with the camera or pick from the albums, and how
 * many photos may be picked. Carried to the picker screens through a Parcel.
 */
public class HostOptions implements Parcelable {

    /**
     * Only handed out by getDefaultMaxPickCount; it is never written into maxPickCount here.
     */
    private static final int DEFAULT_MAX_PICK_COUNT = 9;

    private boolean camera;
    private int minPickCount;
    private int maxPickCount;

    /**
     * The Builder returns to the host request builder on next(), so calls can be chained.
     */
    public static Builder newBuilder(PhotoMasterRequest.Builder host) {
        return new Builder(host);
    }

    public static class Builder {

        private PhotoMasterRequest.Builder host;
        /**
         * Package-private with no setter in this builder, so only code in this package sets it.
         */
        boolean camera;
        private int minPickCount;
        private int maxPickCount;

        Builder(PhotoMasterRequest.Builder host) {
            this.host = host;
        }

        /**
         * Exactly count photos.
         */
        public Builder count(int count) {
            // Both bounds equal count: count(3) allows exactly three photos.
            return countRange(count, count);
        }

        /**
         * At least min and at most max photos; a max of 0 means the default limit.
         */
        public Builder countRange(int min, int max) {
            // Not checked: a min above max or negative values are stored as given.
            this.minPickCount = min;
            this.maxPickCount = max;
            return this;
        }

        public PhotoMasterRequest.Builder next() {
            // Each call builds a new HostOptions from the builder's current values and sets it on
            // the host.
            host.setHostOptions(new HostOptions(this));
            return host;
        }
    }

    private HostOptions(Builder builder) {
        camera = builder.camera;
        minPickCount = builder.minPickCount;
        maxPickCount = builder.maxPickCount;
    }

    public boolean isCamera() {
        return camera;
    }

    public int getMinPickCount() {
        return minPickCount;
    }

    public int getMaxPickCount() {
        return maxPickCount;
    }

    public int getDefaultMaxPickCount() {
        return DEFAULT_MAX_PICK_COUNT;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order and types must match the Parcel constructor: camera as a byte, then min, then max.
        dest.writeByte(this.camera ? (byte) 1 : (byte) 0);
        dest.writeInt(this.minPickCount);
        dest.writeInt(this.maxPickCount);
    }

    public static final Creator<HostOptions> CREATOR = new Creator<HostOptions>() {
        public HostOptions createFromParcel(Parcel in) {
            return new HostOptions(in);
        }

        public HostOptions[] newArray(int size) {
            return new HostOptions[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel wrote them; CREATOR uses it.
     */
    protected HostOptions(Parcel in) {
        this.camera = in.readByte() != 0;
        this.minPickCount = in.readInt();
        this.maxPickCount = in.readInt();
    }
}
