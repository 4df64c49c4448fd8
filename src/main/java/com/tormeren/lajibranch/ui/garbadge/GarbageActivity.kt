/*
 * Shows a detail list for the name passed in the intent, laid over a snapshot of the screen that
 * launched it. start captures the caller's content view into the companion's previewBitmap and
 * then launches with the name as an extra. initData runs initViews, initObservers and loadData in
 * that order, since the later two read viewModel, name and views that initViews assigns. On entry
 * the snapshot runs slide_scale_out while the content runs slide_in_bottom. The close button, back
 * press and a downward drag at the list top all run exitWithAnimation, which finishes the activity
 * only when the content slide-out ends.
 */
package com.tormeren.lajibranch.ui.garbadge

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
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tormeren.lajibranch.R
import com.tormeren.lajibranch.app.stat
import com.tormeren.lajibranch.base.ChangeObserver
import com.tormeren.lajibranch.ui.BaseActivity
import com.tormeren.lajibranch.ui.garbadge.adapter.GarbageListController
import com.tormeren.lajibranch.viewmodel2.GarbageViewModel
import com.makeramen.roundedimageview.RoundedImageView
import com.dratetia.support.utils.statusbar.StatusBarUtils

class GarbageActivity : BaseActivity() {
    private lateinit var oldImage: RoundedImageView
    private lateinit var close: RelativeLayout

    private lateinit var resultView: RecyclerView
    private lateinit var detailContent: LinearLayout
    private lateinit var viewModel: GarbageViewModel
    /**
     * Created with the activity so initViews can attach it to the RecyclerView before any list
     * data arrives.
     */
    private val resultAdapter = GarbageListController()
    /**
     * Set in initViews from the "name" extra; a missing extra becomes an empty string, which is
     * still sent as the query.
     */
    private lateinit var name: String
    private lateinit var baseView: FrameLayout
    private lateinit var dividerContent: View


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Zero transitions suppress the default window animation, so the view animations in
        // showEnterAnimation are the only entry motion.
        overridePendingTransition(0, 0)

    }

    /**
     * Any reordering that runs initObservers or loadData first would throw on the uninitialised
     * lateinit fields.
     */
    override fun initData(savedInstanceState: Bundle?) {
        initViews()
        initObservers()
        loadData()


    }


    private fun loadData() {
        viewModel.setQuery(name)
        showEnterAnimation()
    }

    private fun showEnterAnimation() {
        // previewBitmap is null when no snapshot was stored, and oldImage then keeps whatever the
        // layout gives it.
        if (previewBitmap != null) {
            oldImage.setImageBitmap(previewBitmap)
        }
        val inAnim = AnimationUtils.loadAnimation(
            this,
            R.anim.slide_in_bottom
        )
        detailContent.startAnimation(inAnim)

        val scaleOutAnim = AnimationUtils.loadAnimation(
            this,
            R.anim.slide_scale_out
        )
        // fillAfter holds the snapshot in its end state after the animation instead of letting it
        // jump back.
        scaleOutAnim.fillAfter = true

        // A transparent, translucent status bar lets the snapshot show through behind it.
        StatusBarUtils.setStatusBarColor(this, Color.TRANSPARENT)
        StatusBarUtils.setTranslucentStatusBar(this, true)

        oldImage.startAnimation(scaleOutAnim)
    }


    private fun initObservers() {

        // Each change replaces the adapter's data wholesale; the activity as owner stops delivery
        // once it is destroyed.
        viewModel.getGarbageList().observe(this, ChangeObserver(change = { resultAdapter.setData(it) }));

        close.setOnClickListener { v ->
            this@GarbageActivity.stat(
                "100_view",
                "点击关闭"
            )
            exitWithAnimation()
        }
        setupScrollListener()

    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupScrollListener() {
        // Captured by the listener lambda, so the values persist across the events of one gesture
        // and are reset by each ACTION_DOWN.
        var downY = 0f
        var moveY = 0f
        resultView.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    downY = event.y
                    moveY = event.y

                }
                MotionEvent.ACTION_MOVE -> {
                    moveY = event.y

                }
                MotionEvent.ACTION_UP -> {
                    // Only a downward drag of more than 25 px counts. For example, down at 100 and
                    // up at 130 closes, but 100 to 120 does not. moveY starts at the down point, so
                    // a tap with no move never closes.
                    if (moveY - downY > 0) {
                        if (Math.abs(moveY - downY) > 25) {
                            // canScrollVertically(-1) is false only when the list is at its top,
                            // so a downward drag inside a scrolled list scrolls it instead of
                            // closing.
                            if (!resultView.canScrollVertically(-1)) {
                                this@GarbageActivity.stat(
                                    "100_view",
                                    "下滑关闭"
                                )
                                exitWithAnimation()
                                return@setOnTouchListener true
                            }
                        }
                    }
                }

            }
            // Returning false leaves normal scrolling to the RecyclerView; only the closing
            // ACTION_UP is consumed.
            return@setOnTouchListener false
        }
    }

    /**
     * Back press does not finish at once; finish runs from the content animation's end callback.
     */
    override fun onBackPressed() {
        exitWithAnimation()
    }

    private fun exitWithAnimation() {
        // ImageView 放大由小到大，Content区域下滑

        val outAnim = AnimationUtils.loadAnimation(
            this,
            R.anim.garbage_out_bottom
        )
        outAnim.fillAfter = true
        detailContent.startAnimation(outAnim)

        val scaleInAnim = AnimationUtils.loadAnimation(
            this,
            R.anim.slide_scale_in
        )
        // These changes run as the snapshot animation starts, so the divider hides and the
        // background turns white while the snapshot animates.
        scaleInAnim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                dividerContent.visibility = View.GONE
                baseView.setBackgroundColor(Color.WHITE)
                StatusBarUtils.setLightStatusBar(this@GarbageActivity, false)
            }

            override fun onAnimationRepeat(animation: Animation) {

            }
            override fun onAnimationEnd(animation: Animation) {

            }

        })
        scaleInAnim.fillAfter = true
        oldImage.startAnimation(scaleInAnim)

        // finish is tied to the content slide-out only; the snapshot's scale-in has no end hook
        // and does not delay closing.
        outAnim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {

            }

            override fun onAnimationRepeat(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                // 都需要一个背景渐变的效果
                finish()
                // Called right after finish, so alpha_hind becomes this activity's exit animation
                // and there is no enter animation for the screen below.
                overridePendingTransition(0, R.anim.alpha_hind)
            }

        })
    }

    private fun initViews() {
        close = findViewById(R.id.icon_close)
        resultView = findViewById(R.id.result_recycler)
        // Scoped to this activity, so the same GarbageViewModel is kept across configuration
        // changes.
        viewModel = ViewModelProviders.of(this).get(GarbageViewModel::class.java)
        // 设置 recyclerview 的 layoutMangager 和 adapter
        resultView.layoutManager = LinearLayoutManager(this)
        resultView.adapter = resultAdapter
        oldImage = findViewById(R.id.old_img)
        detailContent = findViewById(R.id.detail_content)
        dividerContent = findViewById(R.id.divider_content)
        baseView = findViewById(R.id.base_view)
        name = intent.getStringExtra("name") ?: ""
    }

    override fun getLayoutId() = R.layout.activity_garbage

    companion object {
        /**
         * Holds one snapshot for the whole process; each start call overwrites it, and
         * showEnterAnimation reads it after launch.
         */
        @SuppressLint("StaticFieldLeak")
        private var previewBitmap: Bitmap? = null

        fun setPreviewBitmap(bitmap: Bitmap?) {
            previewBitmap = bitmap
        }

        fun start(activity: Activity, name: String) {
            val intent = Intent(activity, GarbageActivity::class.java)
            val view = activity.findViewById<View>(android.R.id.content)
            // Turning the cache off and on drops any earlier cache, so drawingCache builds a fresh
            // image of the current content.
            view.isDrawingCacheEnabled = false
            view.isDrawingCacheEnabled = true
            val bitmap = view.drawingCache
            // Stored before startActivity so the bitmap is in place when the new activity's
            // initData reads it.
            setPreviewBitmap(bitmap)
            intent.putExtra("name", name)
            activity.startActivity(intent)
        }


    }


}
