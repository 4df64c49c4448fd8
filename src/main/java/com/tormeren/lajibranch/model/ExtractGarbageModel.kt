/*
 * Holds an item's name, type, color and two URL strings, all non-null.
 */
package com.tormeren.lajibranch.model

data class ExtractGarbageModel(
        val name: String,
        val type: String,
        val color: String,
        val bigUrl: String,
        val smallUrl: String
)
