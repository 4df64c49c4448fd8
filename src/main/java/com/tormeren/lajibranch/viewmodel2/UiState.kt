package com.tormeren.lajibranch.viewmodel2

/**
 * 界面状态
 */
sealed class UiState {

    // 成功
    object Success : UiState()

    // 正在加载中
    object Loading : UiState()

    // 错误
    class Error(private val message: String?, private val throwable: Throwable? = null) : UiState()

    // 无数据
    object Empty : UiState()
}
