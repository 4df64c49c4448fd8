/*
 * Holds a name, type, color and small URL, all non-null strings.
 */
package com.tormeren.lajibranch.model

data class SimilarGarbageModel(
    val name: String,
    val type: String,
    val color: String,
    val smallUrl: String
)
