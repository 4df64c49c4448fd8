/*
 * Keyboard helpers for fragments, each getting InputMethodManager through the fragment's context,
 * so a detached fragment with a null context turns the call into a no-op instead of throwing.
 */
package com.tormeren.lajibranch.ui

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import com.dratetia.support.common.util.ActivityUtils

abstract class BaseFragment : Fragment() {

    val isActive: Boolean
        get() = ActivityUtils.isActive(this)

    protected fun showKeyboard(focusView: View) {
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.showSoftInput(focusView, 0)
    }

    protected fun hideKeyboard(focusView: View) {
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(focusView.windowToken, 0)
    }

    /**
     * Uses the host activity's focused view and returns early when detached or nothing has focus.
     */
    protected fun hideKeyboard() {
        val view = activity?.currentFocus ?: return
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
