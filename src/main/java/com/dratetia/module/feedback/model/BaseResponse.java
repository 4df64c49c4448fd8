package com.dratetia.module.feedback.model;

/**
 * The envelope every feedback server answer has: code 0 is success.
 */
public class BaseResponse {

    /**
     * Any value other than 0 means the server refused the request; callers must check it before
     * reading data.
     */
    private int code;

    public int getCode() {
        return code;
    }
}
