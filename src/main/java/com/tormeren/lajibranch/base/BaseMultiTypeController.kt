package com.tormeren.lajibranch.base

import com.dratetia.libraries.clui.adapter.Items
import com.dratetia.libraries.clui.adapter.MultiTypeAdapter

/**
 * The app's multi-type lists. New rows arrive through setData, which subclasses extend to react to
 * them; a null list keeps the rows shown.
 */
open class BaseMultiTypeController : MultiTypeAdapter() {

    open fun setData(items: Items?) {
        // Only null is skipped; an empty list still reaches setItems.
        items?.let { setItems(it) }
    }
}
