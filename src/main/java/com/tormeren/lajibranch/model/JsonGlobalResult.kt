package com.tormeren.lajibranch.model

/**
 * A server reply with a payload: code 0 means success, msg is the server's message.
 */
data class JsonGlobalResult<T>(
    val code: Int?,
    val msg: String?,
    val data: T?
)
