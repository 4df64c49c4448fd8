package com.tormeren.lajibranch.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.tormeren.lajibranch.R

/**
 * 应用内浏览器：打开 extra "url" 的网页，标题栏显示 extra "title"（没有时显示网页标题）
 */
class CommonBrowserActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_common_browser

    override fun initData(savedInstanceState: Bundle?) {
        // After recreation the fragment manager restores the fragment, so adding it again would
        // load the page a second time.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.browser_container, BrowserFragment.newInstance(intent.getStringExtra("url"), intent.getStringExtra("title")))
                .commit()
        }
    }

    companion object {

        fun launch(context: Context, url: String, title: String? = null) {
            start(context, url, title, null)
        }

        /**
         * [extras] go along in the intent; a context that is no activity opens the browser in a new task.
         */
        fun start(context: Context, url: String, title: String?, extras: Bundle?) {
            val intent = Intent(context, CommonBrowserActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("title", title)
            if (extras != null) {
                // Extras are added after url and title, so their own "url" or "title" keys
                // override the arguments.
                intent.putExtras(extras)
            }
            if (context !is Activity) {
                // Starting an activity from a context that is no activity needs
                // FLAG_ACTIVITY_NEW_TASK.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(intent)
        }
    }
}
