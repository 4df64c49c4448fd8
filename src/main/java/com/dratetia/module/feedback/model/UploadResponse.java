package com.dratetia.module.feedback.model;

public class UploadResponse extends BaseResponse {

    /**
     * This is null until the answer sets it, so check it before reading the url.
     */
    private UploadData data;

    public UploadData getData() {
        return data;
    }

    public static class UploadData {

        /** Where the uploaded photo is served. */
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
