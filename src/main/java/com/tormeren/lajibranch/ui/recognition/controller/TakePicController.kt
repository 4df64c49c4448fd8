/*
 * Makes the photo entry open the camera screen. Each tap logs an event and asks for the CAMERA
 * permission at that moment. Once it is granted, CLPMCameraActivity starts from the view's
 * Activity with 1001 and the view's top offset. A denial or a rationale request shows a toast
 * instead, and onComplete does nothing.
 */
package com.tormeren.lajibranch.ui.recognition.controller

import android.Manifest
import android.app.Activity
import android.view.View
import com.tormeren.lajibranch.app.trackContextEvent
import com.tormeren.lajibranch.ui.recognition.widget.takephoto.CLPMCameraActivity
import com.dratetia.libraries.clui.tips.ToastHelper
import com.dratetia.support.permission.PermissionRequest2
import com.dratetia.support.permission.a.MultiPermissionCallback
import com.dratetia.support.permission.b.Permission

class TakePicController(private val viewTakePic: View) {

    init {
        viewTakePic.setOnClickListener() { view ->
            trackContextEvent(view.context, "100_paizhao", "首页入口点击")
            val needPerms = arrayOf(Manifest.permission.CAMERA)
            PermissionRequest2.request(
                viewTakePic.context,
                needPerms,
                object : MultiPermissionCallback {
                    // Every outcome is handled in its own branch, so completion needs no extra
                    // step.
                    override fun onComplete() {}
                    override fun onGranted(granted: List<Permission>) {
                        CLPMCameraActivity.start(
                            viewTakePic.context as Activity,
                            1001,
                            viewTakePic.top
                        )
                    }

                    override fun onDenied(denied: List<Permission>) {
                        ToastHelper.show(viewTakePic.context, "打开拍照功能失败，请至权限管理中，打开拍照权限后重试")
                    }

                    override fun onRationale(rationale: List<Permission>) {
                        ToastHelper.show(viewTakePic.context, "打开拍照功能失败，请重试")
                    }
                }
            )
        }
    }
}
