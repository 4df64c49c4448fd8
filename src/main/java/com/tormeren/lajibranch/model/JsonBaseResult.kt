package com.tormeren.lajibranch.model

/**
 * A server reply without a payload: code 0 means success.
 */
data class JsonBaseResult(
    val code: Int?
)
