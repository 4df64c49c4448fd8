/*
 * Describes a navigation target for Courier.navigate. The builder sets group, path and extras, and
 * findRoute overwrites group, path and extras itself when the request carries a clcourier URI.
 */
package com.dratetia.support.courier;

import android.net.Uri;
import android.os.Bundle;

public class CourierRequest {

    private String group;
    private String path;
    private String name;
    private Bundle extras;
    private Bundle options;
    private Uri uri;

    /**
     * name, options and uri come only from the builder, which has no methods for them, so built
     * requests leave them null. The name lookup and URI parsing are then skipped, and
     * startActivity gets null options.
     */
    private CourierRequest(Builder builder) {
        this.group = builder.group;
        this.path = builder.path;
        this.name = builder.name;
        this.extras = builder.extras;
        this.options = builder.options;
        this.uri = builder.uri;
    }

    public String getGroup() {
        return group;
    }

    /**
     * Public so findRoute can store the URI host; this changes the request itself, so a reused
     * request keeps the rewritten values.
     */
    public void setGroup(String group) {
        this.group = group;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public Bundle getExtras() {
        return extras;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    public Bundle getOptions() {
        return options;
    }

    public Uri getUri() {
        return uri;
    }

    public static class Builder {

        private String group;
        private String path;
        private String name;
        private Bundle extras;
        private Bundle options;
        private Uri uri;

        public Builder withGroup(String group) {
            this.group = group;
            return this;
        }

        public Builder withPath(String path) {
            this.path = path;
            return this;
        }

        public Builder withExtras(Bundle bundle) {
            this.extras = bundle;
            return this;
        }

        public CourierRequest build() {
            return new CourierRequest(this);
        }
    }
}
