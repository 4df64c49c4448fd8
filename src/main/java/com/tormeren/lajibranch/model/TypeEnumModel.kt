/*
 * Holds one type's base number, description, names, icon URLs and color, plus a transient
 * startPosition defaulting to 0.
 */
package com.tormeren.lajibranch.model

data class TypeEnumModel(
    val base_type: Int,
    val desc: String,
    val icon_l_url: String,
    val icon_s_url: String,
    val name: String,
    val type: String,
    val icon_color: String,
    @Transient var startPosition: Int = 0
)
