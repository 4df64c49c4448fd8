/*
 * Base for the app's activities. onCreate runs preSetup before the platform onCreate, inflates the
 * subclass layout, finds the toolbar and only then calls initData, so subclasses can already use
 * toolbar there. Resume and pause are reported to Analytics, pause also hides the soft keyboard,
 * destroy passes the activity to ResourceCleaner, and titles go to the toolbar.
 */
package com.tormeren.lajibranch.ui

import android.content.Context
import android.os.Bundle
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import cn.branonex.analytics.Analytics
import com.tormeren.lajibranch.R
import com.tormeren.lajibranch.helper.BackPressGuard
import com.dratetia.libraries.clui.toolbar.ClToolbar
import com.dratetia.support.common.util.ActivityUtils
import com.dratetia.support.common.util.Logger
import com.dratetia.support.common.util.ResourceCleaner
import com.dratetia.support.push.PushManager

/**
 * Activity 基类
 */
abstract class BaseActivity : AppCompatActivity() {

    /**
     * Null when getLayoutId returns 0 or the layout has no navigationBar view; only this class
     * assigns it.
     */
    var toolbar: ClToolbar? = null
        private set

    protected abstract fun getLayoutId(): Int

    protected abstract fun initData(savedInstanceState: Bundle?)

    val isActive: Boolean
        get() = ActivityUtils.isActive(this)

    /**
     * 预置操作，在 super.onCreate 之前调用
     */
    protected open fun preSetup() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        preSetup()

        super.onCreate(savedInstanceState)
        Logger.debug(javaClass.simpleName)
        PushManager.getInstance().release(this)

        // Zero means no layout resource, so the toolbar lookup below finds nothing and toolbar
        // stays null.
        if (getLayoutId() != 0) {
            setContentView(getLayoutId())
        }

        toolbar = findViewById<ClToolbar>(R.id.navigationBar)
        toolbar?.setNavigationOnClickListener { v -> finish() }
        initData(savedInstanceState)
    }

    override fun onBackPressed() {
        if (BackPressGuard.shouldFinish()) {
            finish()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Does nothing when no view has focus, since the window token comes from the focused view.
     */
    protected fun hideKeyboard() {
        val view = currentFocus
        if (view != null) {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    override fun setTitle(title: CharSequence?) {
        if (toolbar != null) {
            toolbar!!.setTitle(title)
        }
    }

    override fun onResume() {
        super.onResume()
        Analytics.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        Analytics.onPause(this)
        hideKeyboard()
    }

    override fun onDestroy() {
        super.onDestroy()
        ResourceCleaner.release(this)
    }
}
