/*
 * Provides one shared auto-focus callback that cancels auto-focus on the reporting camera each
 * time a focus run ends.
 */
package com.tormeren.lajibranch.ui.recognition.widget.takephoto

import android.hardware.Camera

internal class CancelAutoFocusCallback : Camera.AutoFocusCallback {
    companion object {
        val instance: CancelAutoFocusCallback = CancelAutoFocusCallback()
    }

    override fun onAutoFocus(success: Boolean, camera: Camera?) {
        camera!!.cancelAutoFocus()
    }
}
