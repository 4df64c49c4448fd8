/*
 * Holds a request outcome: a success flag, optional data and a LoadResult state.
 */
package com.tormeren.lajibranch.helper

data class ResponseResult<out R>(
    val success: Boolean,
    val data: R? = null,
    val networkState: LoadResult
)
