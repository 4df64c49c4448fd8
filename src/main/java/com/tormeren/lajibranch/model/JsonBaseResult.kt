package com.tormeren.lajibranch.model

/**
 * A server reply without a payload: code 0 means success, msg is the server's message.
 */
data class JsonBaseResult(
    val code: Int?,
    val msg: String?
)
