/*
 * Draws a rounded outline with a search icon that, on a click while collapsed, grows from a 76dp
 * circle to nearly the view's full width, then shrinks its corner radius and right edge while the
 * icon scales down. An AnimatorSet runs the width animator first, then the radius and margin
 * animators together, and collapse() reverses all three with the width last. Listeners on the
 * width and margin animators report expand and collapse steps to InputCallback and toggle
 * animating, which keeps onDraw redrawing.
 */
package com.tormeren.lajibranch.ui.recognition.widget

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.graphics.drawable.toBitmap
import com.tormeren.lajibranch.R
import com.tormeren.lajibranch.app.stat
import com.dratetia.support.util.display.DensityUtil

class InputView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0)
    : View(context, attributeSet, defStyleAttr) {
    companion object {
        /**
         * Diameter of the collapsed circle; a currentWidth equal to it counts as collapsed.
         */
        val baseSize = DensityUtil.dp2pxFloat(76F)
    }
    private val strokePaint = Paint()
    private val textPaint = Paint()
    private var currentWidth = baseSize
    /**
     * Half the outline's height and also its corner radius.
     */
    private var radius = currentWidth / 2
    private var scale = 1F
    /**
     * Pulls the outline's right edge inward and drives the icon scale.
     */
    private var margin = 0F
    /**
     * Direction of the current run; both listeners read it to choose expand or collapse callbacks.
     */
    private var expanding = true
    private var animating = false
    private var textY = 0f

    private lateinit var expandAnimator: ValueAnimator
    private lateinit var radiusAnimator: ValueAnimator
    private lateinit var marginAnimator: ValueAnimator
    private lateinit var animSet: AnimatorSet
    private var iconBitmap: Bitmap
    private val matrix = Matrix()
    private val bounds = RectF()

    private var callback: InputCallback? = null

    init {
        strokePaint.color = Color.parseColor("#d9dfda")
        strokePaint.strokeWidth = DensityUtil.dp2pxFloat(2F)
        strokePaint.style = Paint.Style.STROKE

        textPaint.color = Color.parseColor("#999999")
        textPaint.textSize = DensityUtil.dp2pxFloat(16F)
        val fontMetrics = textPaint.fontMetrics
        // Half of top plus bottom gives the offset from the baseline to the text's vertical
        // centre.
        textY = (fontMetrics.top + fontMetrics.bottom)/2

        val icon = resources.getDrawable(R.drawable.ic_recongition_search)
        iconBitmap = icon.toBitmap()

        setOnClickListener {
            // During animation or once expanded, currentWidth differs from baseSize, so clicks do
            // nothing.
            if (currentWidth == baseSize) {
                stat("100_shuru", "首页入口点击")
                startAnimation()
            }
        }
    }



    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateMatrix()
    }

    fun setCallback(callback: InputCallback) {
        this.callback = callback
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The animators exist only after the first expansion, so each is checked before
        // cancelling.
        if (this::animSet.isInitialized) animSet.cancel()
        if (this::expandAnimator.isInitialized) expandAnimator.cancel()
        if (this::radiusAnimator.isInitialized) radiusAnimator.cancel()
        if (this::marginAnimator.isInitialized) marginAnimator.cancel()
    }

    private fun startAnimation() {
        expanding = true
        // The target leaves 4dp on each side: with density 2 on a 360px view, width grows from 152
        // to 344.
        expandAnimator = ValueAnimator.ofFloat(baseSize, width.toFloat() - DensityUtil.dp2pxFloat(4F) * 2)
        // Corner radius goes from 38dp to 23dp, making the bar 30dp shorter.
        radiusAnimator = ValueAnimator.ofFloat(baseSize / 2, baseSize / 2 - DensityUtil.dp2pxFloat(15F))
        marginAnimator = ValueAnimator.ofFloat(0F, DensityUtil.dp2pxFloat(50F))
        animSet = AnimatorSet()

        expandAnimator.duration = 500
        radiusAnimator.duration = 500
        marginAnimator.duration = 500
        expandAnimator.addUpdateListener { currentWidth = it.animatedValue as Float; updateMatrix() }
        radiusAnimator.addUpdateListener { radius = it.animatedValue as Float; updateMatrix() }
        marginAnimator.addUpdateListener {
            // At margin 25dp, scale is 1 - 0.5 × 0.6 = 0.7; no updateMatrix call here, as
            // radiusAnimator runs alongside and updates the matrix.
            margin = it.animatedValue as Float
            // 边距越大图标越小，最多缩小到 0.4 倍
            scale = if (margin == 0f) 1f else (1 - margin / DensityUtil.dp2pxFloat(50F) * 0.6F)
        }
        expandAnimator.addListener(object : Animator.AnimatorListener{
            override fun onAnimationRepeat(animation: Animator?) {

            }

            // When expanding, the width animator ends before radius and margin start; when
            // collapsing it runs last, so its end stops the redraw loop.
            override fun onAnimationEnd(animation: Animator?) {
                if (expanding) {
                    callback?.onExpandFinished()
                    callback?.onExpanded()
                } else {
                    animating = false
                }
            }

            override fun onAnimationCancel(animation: Animator?) {

            }

            // invalidate starts the onDraw loop, which continues while animating is true.
            override fun onAnimationStart(animation: Animator?) {
                if (expanding) {
                    animating = true
                }
                invalidate()
            }
        })
        marginAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {

            }

            // After expansion, margin ending marks the view fully expanded and stops the loop.
            override fun onAnimationEnd(animation: Animator?) {
                if (expanding) {
                    callback?.onExpandStateChanged(true)
                    animating = false
                }
            }

            override fun onAnimationCancel(animation: Animator?) {

            }

            override fun onAnimationStart(animation: Animator?) {
                // reverse() starts the animator, so collapse callbacks fire as soon as collapse()
                // runs.
                if (!expanding) {
                    callback?.onExpandStateChanged(false)
                    callback?.onCollapsed()
                    animating = true
                }
            }
        })
        callback?.onAnimationPrepared()
        animSet.cancel()
        // Width runs 500 ms, then radius and margin together for 500 ms, 1000 ms in all.
        animSet.play(expandAnimator).before(radiusAnimator)
        animSet.play(radiusAnimator).with(marginAnimator)
        animSet.start()
    }

    /**
     * Needs a prior expansion, as the lateinit animators are created there; width reverses after a
     * 500 ms delay, once radius and margin have returned.
     */
    fun collapse() {
        expanding = false
        expandAnimator.startDelay = 500
        radiusAnimator.reverse()
        marginAnimator.reverse()
        expandAnimator.reverse()
    }

    /**
     * Keeps the icon centred in the left end circle: on a 400px view with a 48px icon and baseSize
     * 152, currentWidth 344 gives x = 200-24-172+76 = 80, centring the icon at 104, where the
     * outline's left edge at 28 plus 76 lies.
     */
    private fun updateMatrix() {
        matrix.setTranslate(width / 2F - iconBitmap.width / 2 - currentWidth/2 + baseSize/2,
            height / 2F - iconBitmap.height / 2)
        // Scaling about the bitmap centre shrinks the icon in place.
        matrix.preScale(scale, scale, iconBitmap.width / 2F, iconBitmap.height / 2F)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The outline is centred on the view; margin trims only its right edge.
        bounds.set(width/2 - currentWidth/2, height / 2 - radius,
            width / 2 + currentWidth/2- margin, height / 2 + radius)
        canvas.drawRoundRect(bounds, radius, radius, strokePaint)
        canvas.drawBitmap(iconBitmap, matrix, null)
        // 动画期间持续重绘
        if (!animating) return
        invalidate()
    }

    interface InputCallback {
        fun onAnimationPrepared()
        fun onExpandFinished()
        fun onExpanded()
        fun onExpandStateChanged(isExpanded: Boolean)
        fun onCollapsed()
    }
}
