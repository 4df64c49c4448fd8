package com.tormeren.lajibranch.helper

/**
 * The built-in name and colour of each garbage type (word.type = TypeEnumModel.base_type), used when
 * the city's type list has none; any other type (0 = not in the database) reads as not recorded.
 */
object GarbageIconResolver {

    private val types = mapOf(
        1 to Pair("可回收物", "#3A8EE6"),
        2 to Pair("有害垃圾", "#E6483A"),
        3 to Pair("湿垃圾", "#8B5A2B"),
        4 to Pair("干垃圾", "#5C5C5C")
    )

    /**
     * Unknown types, 0 included, give "暂未收录".
     */
    fun iconName(type: Int): String = types[type]?.first ?: "暂未收录"

    /**
     * Unknown types fall back to grey "#999999".
     */
    fun iconColor(type: Int): String = types[type]?.second ?: "#999999"
}
