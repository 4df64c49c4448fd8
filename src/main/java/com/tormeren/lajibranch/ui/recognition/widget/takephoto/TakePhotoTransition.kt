/*
 * Plays a circular reveal of an overlay view when a camera screen opens and the reverse shrink
 * when it closes. Both are centred horizontally on the screen at topOffset plus half of
 * revealSize. On opening, the overlay grows from a circle of revealSize diameter to cover the
 * view; the content and camera surface are then shown and the overlay hidden. hideAndFinish shows
 * the overlay again, hides the content and shrinks the overlay back to that circle before
 * finishing the activity. Below Lollipop, circular reveal is unavailable, so the content is shown
 * at once and closing just finishes.
 */
package com.tormeren.lajibranch.ui.recognition.widget.takephoto

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.os.Build
import android.os.Handler
import android.view.SurfaceView
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.annotation.RequiresApi
import androidx.constraintlayout.widget.Group
import com.dratetia.support.common.utils.DeviceInfo
import com.dratetia.support.util.display.DensityUtil
import kotlin.math.hypot

class TakePhotoTransition(
    private val activity: Activity,
    private val viewTransition: View,
    private val viewContent: ViewGroup,
    private val topOffset: Int,
    private val cameraSurfaceView: SurfaceView,
    private val groupBottom: Group
) {

    companion object {
        /**
         * Diameter in pixels of the circle both animations start from or end at. Half of it is the
         * small radius and also the centre's offset below topOffset.
         */
        val revealSize = DensityUtil.dp2px(76f)
    }

    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            revealOnLayout()
        } else {
            viewTransition.visibility = View.GONE
            viewContent.visibility = View.VISIBLE
            cameraSurfaceView.visibility = View.VISIBLE
        }
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun revealOnLayout() {
        // Posting defers the animation until the overlay has been laid out, so its width and
        // height give a non-zero final radius.
        viewTransition.post {
            revealAt(DeviceInfo.getScreenWidth(activity) / 2, topOffset + revealSize / 2)
        }
    }

    fun hideAndFinish() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            viewTransition.visibility = View.VISIBLE
            groupBottom.visibility = View.GONE
            // The content and camera surface are hidden 100 ms later, by which time the overlay,
            // made visible above, is already drawn over them.
            Handler().postDelayed({
                cameraSurfaceView.visibility = View.GONE
                viewContent.visibility = View.GONE
            }, 100)

            // The overlay's diagonal reaches every corner from any centre inside it. For example,
            // 1080 x 1920 gives a radius of about 2203.
            val finalRadius = hypot(viewTransition.width.toDouble(), viewTransition.height.toDouble()).toFloat()
            val anim = ViewAnimationUtils.createCircularReveal(
                viewTransition, DeviceInfo.getScreenWidth(activity) / 2, topOffset + revealSize / 2,
                finalRadius, revealSize.toFloat() / 2
            )
            anim.duration = 500
            anim.interpolator = AccelerateDecelerateInterpolator()
            anim.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    viewTransition.visibility = View.GONE
                    activity.finish()
                }
            })
            anim.start()
        } else {
            activity.finish()
        }
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun revealAt(cx: Int, cy: Int) {
        val finalRadius = hypot(viewTransition.width.toDouble(), viewTransition.height.toDouble()).toFloat()
        val anim = ViewAnimationUtils.createCircularReveal(viewTransition, cx, cy, (revealSize / 2).toFloat(), finalRadius)
        anim.duration = 500
        anim.interpolator = AccelerateDecelerateInterpolator()
        anim.addListener(object : AnimatorListenerAdapter() {
            // The overlay becomes visible only when the animation starts, so it is not shown at
            // full size before the reveal begins.
            override fun onAnimationStart(animation: Animator?) {
                super.onAnimationStart(animation)
                viewTransition.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                viewTransition.visibility = View.GONE
                viewContent.visibility = View.VISIBLE
                cameraSurfaceView.visibility = View.VISIBLE
            }
        })
        anim.start()
    }
}
