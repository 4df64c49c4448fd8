/*
 * Wraps a single non-null name string in a data class.
 */
package com.tormeren.lajibranch.model

data class NoSimilarGarbageModel(
    val name: String
)
