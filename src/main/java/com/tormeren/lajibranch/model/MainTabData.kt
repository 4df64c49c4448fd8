/*
 * Pairs a tab tag with the Fragment subclass to show and an optional, nullable argument Bundle.
 */
package com.tormeren.lajibranch.model

import android.os.Bundle
import androidx.fragment.app.Fragment

data class MainTabData(val tag : String, val clazz : Class<out Fragment>, val args: Bundle?) {
    companion object {
        const val TAB1 = "tab1"
        const val TAB2 = "tab2"
        const val TAB3 = "tab3"
    }
}
