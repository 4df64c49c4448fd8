package com.dratetia.module.feedback.model;

import java.util.List;

/**
 * A response whose data is a list of T, read only when the code is 0.
 */
public class DataResponse<T> extends BaseResponse {

    /**
     * Never initialized here, so it stays null unless the answer sets it.
     */
    private List<T> data;

    public List<T> getData() {
        return data;
    }
}
