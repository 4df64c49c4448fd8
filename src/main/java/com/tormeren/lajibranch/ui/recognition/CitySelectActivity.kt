/*
 * Shows a city picker that slides up over a still image of the screen that opened it. start
 * captures the caller's content view into a shared bitmap before launching. initViews shows that
 * bitmap in oldImage, scales it out while the list slides in from the bottom, and loads cities
 * from GarbageCityViewModel. Every way out goes through closeWithAnimation: back, the complete
 * button, the adapter's callback, or a downward drag at the top of the list. closeWithAnimation
 * plays the reverse animations and finishes the screen when the bottom-out animation ends, and
 * onDestroy drops the bitmap once the screen is finishing.
 */
package com.tormeren.lajibranch.ui.recognition

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tormeren.lajibranch.R
import com.tormeren.lajibranch.app.stat
import com.tormeren.lajibranch.ui.BaseActivity
import com.tormeren.lajibranch.ui.recognition.adapter.CityListAdapter
import com.tormeren.lajibranch.ui.recognition.viewmodel.GarbageCityViewModel
import com.dratetia.libraries.clui.adapter.Items
import com.makeramen.roundedimageview.RoundedImageView
import com.dratetia.libraries.clui.tips.ToastHelper
import com.dratetia.support.utils.statusbar.StatusBarUtils
import kotlin.math.abs

class CitySelectActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_city_select
    }

    private lateinit var recyclerView: RecyclerView
    private lateinit var contentLayout: ConstraintLayout
    private lateinit var baseLayout: ConstraintLayout
    private lateinit var oldImage: RoundedImageView
    private lateinit var completeText: TextView
    private lateinit var dividerView: View

    private lateinit var viewModel: GarbageCityViewModel

    companion object {
        /**
         * Holds a snapshot of the launching screen, shown as the backdrop this screen animates
         * over. It is dropped when this screen finishes.
         */
        private var transitionBitmap: Bitmap? = null
        /**
         * Must be called on the launching screen before startActivity, because the snapshot is
         * taken from that screen's current content view.
         */
        fun start(activity: Activity) {
            val intent = Intent(activity, CitySelectActivity::class.java)
            val contentView = activity.findViewById<View>(android.R.id.content)
            // Switching the drawing cache off and then on makes drawingCache reflect the content
            // shown right now rather than an earlier capture.
            contentView.isDrawingCacheEnabled = false
            contentView.isDrawingCacheEnabled = true
            cacheBitmap(contentView.drawingCache)
            activity.startActivity(intent)
        }

        /**
         * Also called with null from onDestroy to drop the snapshot.
         */
        fun cacheBitmap(bitmap: Bitmap?) {
            transitionBitmap = bitmap
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //启动页面和当前页面不执行动画
        overridePendingTransition(0, 0)
    }

    override fun initData(savedInstanceState: Bundle?) {
        initViews()
    }

    /**
     * Back does not finish at once; it plays the closing animations, and closeWithAnimation
     * finishes the screen when they end.
     */
    override fun onBackPressed() {
        closeWithAnimation()
    }

    /**
     * Runs two animations together: the content slides out to the bottom while the snapshot scales
     * back in. fillAfter holds each at its last frame so nothing jumps back before finish. The
     * screen then finishes from the bottom-out listener, with alpha_hind as its exit transition.
     */
    private fun closeWithAnimation() {
        dividerView.visibility = View.GONE
        val bottomOutAnimation = AnimationUtils.loadAnimation(this, R.anim.garbage_out_bottom)
        bottomOutAnimation.fillAfter = true
        contentLayout.startAnimation(bottomOutAnimation)
        val scaleInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_scale_in)
        scaleInAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
                // The content is hidden and the base turned white as soon as the scale-in starts,
                // so only the snapshot stays visible while it grows back.
                contentLayout.visibility = View.GONE
                baseLayout.setBackgroundColor(Color.WHITE)
                StatusBarUtils.setLightStatusBar(this@CitySelectActivity, false)
            }

            override fun onAnimationEnd(animation: Animation?) {
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }
        })
        scaleInAnimation.fillAfter = true
        oldImage.startAnimation(scaleInAnimation)
        bottomOutAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                // finish is tied to the end of the bottom-out animation, not the scale-in, so the
                // length of garbage_out_bottom decides when the screen closes.
                finish()
                overridePendingTransition(0, R.anim.alpha_hind)
            }

            override fun onAnimationStart(animation: Animation?) {
            }
        })
    }

    /**
     * Looks up the views, wires every close path, starts observing cities, then plays the opening
     * animations.
     */
    private fun initViews() {
        recyclerView = findViewById(R.id.recycler_view)
        contentLayout = findViewById(R.id.content)
        baseLayout = findViewById(R.id.baseView)
        oldImage = findViewById(R.id.old_img)
        completeText = findViewById(R.id.tvComplete)
        dividerView = findViewById(R.id.divider_content)

        completeText.setOnClickListener {
            closeWithAnimation()
        }

        recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        val adapter = CityListAdapter {
            closeWithAnimation()
        }
        recyclerView.adapter = adapter

        viewModel = ViewModelProviders.of(this).get(GarbageCityViewModel::class.java)
        viewModel.cities.observe(this, Observer {
            // A null list shows a toast instead of clearing the adapter, so any rows already shown
            // stay in place.
            if (it != null) {
                val items = Items()
                // The cities are copied into a new Items container, so the adapter does not hold
                // the LiveData value itself.
                items.addAll(it)
                adapter.setItems(items)
            } else {
                ToastHelper.show(this, "暂无城市选择列表")
            }
        })

        // With no snapshot, for example when drawingCache returned null, oldImage keeps whatever
        // its layout supplies.
        if (transitionBitmap != null) {
            oldImage.setImageBitmap(transitionBitmap)
        }

        val bottomInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom)
        contentLayout.startAnimation(bottomInAnimation)

        val scaleOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_scale_out)
        scaleOutAnimation.fillAfter = true
        StatusBarUtils.setStatusBarColor(this, Color.TRANSPARENT)
        StatusBarUtils.setTranslucentStatusBar(this, true)
        oldImage.startAnimation(scaleOutAnimation)
        viewModel.reset()
        bindSwipeDismiss()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onDestroy() {
        super.onDestroy()
        // The snapshot is cleared only when the screen is really closing; on a configuration
        // change the recreated instance still needs it in initViews.
        if (isFinishing) {
            cacheBitmap(null)
        }
    }

    private fun bindSwipeDismiss() {
        // These locals are captured by the touch listener and keep the press point and the last
        // move point across the events of one gesture.
        var downY = 0f
        var moveY = 0f
        recyclerView.setOnTouchListener { view, motionEvent ->
            when (motionEvent.action) {
                MotionEvent.ACTION_DOWN -> {
                    downY = motionEvent.y
                    moveY = motionEvent.y
                }
                MotionEvent.ACTION_MOVE -> {
                    moveY = motionEvent.y
                }
                MotionEvent.ACTION_UP -> {
                    // canScrollVertically(-1) is false only at the top. For example, down at 100
                    // and last move at 140 gives a 40px drag, which closes. A tap with no move has
                    // moveY at its down point.
                    if (((moveY - downY) > 0) && (abs(moveY - downY) > 25) && !recyclerView.canScrollVertically(
                            -1
                        )) {
                        stat("100_view", "下滑关闭")
                        closeWithAnimation()
                        return@setOnTouchListener true
                    }
                }
            }
            // Returning false passes every event to the RecyclerView, including an UP that did not
            // close the screen, so normal scrolling and item clicks keep working.
            return@setOnTouchListener false
        }
    }
}
