/*
 * No-op callback that CacheCall uses when enqueue receives null.
 */
package com.dratetia.support.cache;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Description: 空回调 全部方法无实现
 */

public class EmptyCallback<T> implements Callback<T> {
    @Override
    public void onResponse(Call<T> call, Response<T> response) {

    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {

    }
}
