/*
 * Wraps a lambda as a LiveData Observer that is called only for non-null values.
 */
package com.tormeren.lajibranch.base

import androidx.lifecycle.Observer

class ChangeObserver<T>(private val change: (T) -> Unit) : Observer<T> {

    override fun onChanged(t: T?) {
        t?.let(change)
    }
}
