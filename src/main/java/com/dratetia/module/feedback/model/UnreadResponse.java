/*
 * Models the unread-check reply, whose data object carries the read_status value.
 */
package com.dratetia.module.feedback.model;

import com.google.gson.annotations.SerializedName;

public class UnreadResponse extends BaseResponse {

    private UnreadData data;

    public UnreadData getData() {
        return data;
    }

    public void setData(UnreadData data) {
        this.data = data;
    }

    public static class UnreadData {

        /**
         * The JSON key read_status maps to hasUnread and is kept as a raw string rather than a
         * boolean.
         */
        @SerializedName("read_status")
        private String hasUnread;

        public String getHasUnread() {
            return hasUnread;
        }

        public void setHasUnread(String hasUnread) {
            this.hasUnread = hasUnread;
        }
    }
}
