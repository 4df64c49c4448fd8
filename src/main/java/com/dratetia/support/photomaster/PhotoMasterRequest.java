/*
 * Parcelable photo request assembled by a fluent builder and handed to CLPMActionActivity when
 * started. The builder opens sub-builders for photo config, host options and grid config. Each one
 * writes its result back through a package-private setter and returns to this builder, and start
 * copies the fields into a request. flags records which sub-builders were opened, and requestCode,
 * 55556 unless changed, travels in the parcel with the rest.
 */
package com.dratetia.support.photomaster;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

/**
 * 相册请求
 */
public class PhotoMasterRequest implements Parcelable {

    private PhotoConfig config;
    private HostOptions options;
    private PhotoStyle style;
    private PhotoGridConfig gridConfig;
    /**
     * Bit set of opened sections: 1 for photo config, 4 for host options, 8 for grid config.
     */
    private int flags = 0;
    private boolean compress;
    private int requestCode;

    public static class Builder {
        Context context; //强引用
        private PhotoConfig config;
        private HostOptions options;
        private PhotoStyle style;
        private PhotoGridConfig gridConfig; //相册样式的config
        private int flags = 0;
        private boolean compress;
        private int requestCode = 55556;

        private Activity activity;
        private Fragment fragment;


        /**
         * Package-private; callers reach it through PhotoRequestFactory, as
         * PhotoMasterActivity.createRequest does.
         */
        Builder(Activity activity) {
            this.activity = activity;
            this.context = activity;
        }

        /**
         * 设置照片选择等配置信息
         *
         * @return {@link PhotoConfig.Builder}
         */
        public PhotoConfig.Builder photoConfig() {
            // The bit is set when the sub-builder is opened, not when it is built, so
            // photoConfig() with no build gives flags 1 and a null config.
            flags = flags | 1; //0x01
            return PhotoConfig.newBuilder(this);
        }

        /**
         * 对Host环境的配置
         *
         * @return {@link HostOptions.Builder}
         */
        public HostOptions.Builder options() {
            flags = flags | 4;
            return HostOptions.newBuilder(this);
        }

        /**
         * 用于显示照片选择器
         *
         * @return {@link PhotoGridConfig.Builder}
         */
        public PhotoGridConfig.Builder gridConfig() {
            // Bits combine, e.g. photoConfig then gridConfig gives 1 | 8 = 9.
            flags = flags | 8;
            return PhotoGridConfig.newBuilder(this);
        }

        /**
         * Take one photo with the camera.
         */
        public HostOptions.Builder takePhoto() {
            HostOptions.Builder builder = options();
            // Sets the camera field on the returned sub-builder directly.
            builder.camera = true;
            return builder;
        }

        /**
         * Pick photos from the albums.
         */
        public HostOptions.Builder selectPhoto() {
            // Opens the same sub-builder as takePhoto, without setting its camera field.
            return options();
        }

        /**
         * Compress the photos before they are returned.
         */
        public Builder compress() {
            compress = true;
            return this;
        }

        /**
         * The request code the result comes back under (default 55556).
         */
        public Builder requestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public void start() {
            // Copies the builder's fields at this moment, so sections built after start do not
            // reach this request.
            PhotoMasterRequest request = new PhotoMasterRequest(this);
            if (activity != null) {
                CLPMActionActivity.start(activity, request);
                // Zero animation ids turn off the transition for the launch just made.
                activity.overridePendingTransition(0, 0);
            } else if (fragment != null) {
                CLPMActionActivity.start(fragment, request);
            }
        }


        /**
         * Called by a finished sub-builder; a later call replaces the earlier value.
         */
        void setConfig(PhotoConfig config) {
            this.config = config;
        }

        void setHostOptions(HostOptions options) {
            this.options = options;
        }

        void setGridConfig(PhotoGridConfig gridConfig) {
            this.gridConfig = gridConfig;
        }
    }

    /**
     * Reads in the order writeToParcel writes; any section left unset was written as null and
     * comes back null.
     */
    protected PhotoMasterRequest(Parcel in) {
        this.config = in.readParcelable(PhotoConfig.class.getClassLoader());
        this.options = in.readParcelable(HostOptions.class.getClassLoader());
        this.style = in.readParcelable(PhotoStyle.class.getClassLoader());
        this.gridConfig = in.readParcelable(PhotoGridConfig.class.getClassLoader());
        this.flags = in.readInt();
        this.compress = in.readByte() != 0;
        this.requestCode = in.readInt();
    }

    private PhotoMasterRequest(Builder builder) {
        this.config = builder.config;
        this.options = builder.options;
        this.style = builder.style;
        this.gridConfig = builder.gridConfig;
        this.flags = builder.flags;
        this.compress = builder.compress;
        this.requestCode = builder.requestCode;
    }

    static Builder newBuilder(Activity activity) {
        return new Builder(activity);
    }

    public PhotoConfig getConfig() {
        return config;
    }

    public HostOptions getOptions() {
        return options;
    }

    public PhotoStyle getStyle() {
        return style;
    }

    public PhotoGridConfig getGridConfig() {
        return gridConfig;
    }

    public int getFlags() {
        return flags;
    }

    public boolean isCompress() {
        return compress;
    }

    public int getRequestCode() {
        return requestCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.config, flags);
        dest.writeParcelable(this.options, flags);
        dest.writeParcelable(this.style, flags);
        dest.writeParcelable(this.gridConfig, flags);
        dest.writeInt(this.flags);
        // The boolean goes out as one byte; nonzero reads back as true.
        dest.writeByte(this.compress ? (byte) 1 : (byte) 0);
        dest.writeInt(this.requestCode);
    }

    public static final Creator<PhotoMasterRequest> CREATOR = new Creator<PhotoMasterRequest>() {
        @Override
        public PhotoMasterRequest createFromParcel(Parcel dest) {
            return new PhotoMasterRequest(dest);
        }

        @Override
        public PhotoMasterRequest[] newArray(int size) {
            return new PhotoMasterRequest[size];
        }
    };
}
