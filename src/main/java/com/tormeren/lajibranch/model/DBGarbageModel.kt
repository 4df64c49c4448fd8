/*
 * Value holder pairing a garbage item name with an integer type.
 */
package com.tormeren.lajibranch.model

data class DBGarbageModel(
        val name: String,
        val type: Int
)
