package com.tormeren.lajibranch.ui

import android.content.Context
import android.os.Bundle
import com.tormeren.lajibranch.helper.IntentHelper
import com.tormeren.lajibranch.helper.PrivacyDialog
import com.tormeren.lajibranch.helper.StartPageListener

/**
 * 启动页：首次启动时请用户同意隐私政策（PrivacyDialog 保存 user_arg/user=1），之后直接进入首页
 */
class StartPageActivity : BaseActivity(), StartPageListener {

    override fun getLayoutId(): Int = 0

    override fun initData(savedInstanceState: Bundle?) {
        // Only a stored 1 counts as agreed. A missing key reads 0 and shows the dialog.
        if (getSharedPreferences("user_arg", Context.MODE_PRIVATE).getInt("user", 0) == 1) {
            onAgreed()
            return
        }
        val dialog = PrivacyDialog(this)
        dialog.setListener(this)
        // Not cancelable, so the dialog ends only by agreeing or by finishing.
        dialog.setCancelable(false)
        dialog.show()
    }

    override fun onAgreed() {
        // Finishing keeps back on the home screen from returning here.
        IntentHelper.forwardToActivity(this, intent, MainActivity::class.java)
        finish()
    }

    override fun onFinishRequested() {
        finish()
    }

    override fun openUrl(url: String) {
        CommonBrowserActivity.launch(this, url)
    }
}
