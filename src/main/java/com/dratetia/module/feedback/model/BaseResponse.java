package com.dratetia.module.feedback.model;

/**
 * The envelope every feedback server answer has: code 0 is success, msg says why not.
 */
public class BaseResponse {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
