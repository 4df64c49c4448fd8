/*
 * Pairs a UiState with optional data, and instances come only from the companion factories.
 */
package com.tormeren.lajibranch.viewmodel2

/**
 * 资源
 */
class Resource<T> private constructor(
        val state: UiState, // 状态
        val data: T?         // 数据
) {
    companion object {
        fun <T> fromData(data: T?): Resource<T> {
            // For example, fromData(null) gives Empty with null data, while any non-null value,
            // even an empty list, gives Success.
            return if (data != null) {
                Resource(UiState.Success, data)
            } else {
                Resource(UiState.Empty, data)
            }
        }

        fun <T> fromState(state: UiState): Resource<T> {
            return Resource(state, null)
        }
    }
}
