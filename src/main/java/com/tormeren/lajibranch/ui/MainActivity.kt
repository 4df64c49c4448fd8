package com.tormeren.lajibranch.ui

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentTabHost
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.tormeren.lajibranch.R
import com.tormeren.lajibranch.helper.IntentHelper
import com.tormeren.lajibranch.ui.garbadge.GarbageActivity
import com.tormeren.lajibranch.viewmodel2.TabViewModel

/**
 * 首页：识别、分类、设置三个 tab
 */
class MainActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_main

    override fun initData(savedInstanceState: Bundle?) {
        val tabHost = findViewById<FragmentTabHost>(android.R.id.tabhost)
        // The host must be set up before any addTab.
        tabHost.setup(this, supportFragmentManager, R.id.realtabcontent)
        val viewModel = ViewModelProviders.of(this).get(TabViewModel::class.java)
        viewModel.getTabs().observe(this, Observer { tabs ->
            val tabViews = tabs.map { tab ->
                val view = layoutInflater.inflate(R.layout.home_tab_indicator, tabHost.tabWidget, false)
                tabHost.addTab(tabHost.newTabSpec(tab.tag).setIndicator(view), tab.clazz, tab.args)
                view
            }
            HomeTabHolder(tabViews)
        })
        viewModel.refresh()
        IntentHelper.handleFromIntent(this, intent)
    }

    /**
     * 拍照识别的结果（TakePicController 以 1001 打开相机，相机以 2222 和 photoData 返回）
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // data is null when the camera returns nothing, and then no page opens.
        val name = data?.getStringExtra("photoData")
        // The request code, the camera's result code and a name must all match before the result
        // page opens.
        if (requestCode == 1001 && resultCode == 2222 && name != null) {
            GarbageActivity.start(this, name)
        }
    }
}
