/*
 * Sweeps a line drawable from the top to the bottom and back every 2 s, repeating forever, once
 * the view has a size. onSizeChanged starts or restarts the animator, and detaching or becoming
 * GONE cancels it. onDraw places the line at the animated offset and invalidates to draw the next
 * frame.
 */
package com.tormeren.lajibranch.ui.recognition.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.tormeren.lajibranch.R

/**
 * 扫描动画的线
 */
class ScanLineView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0)
    : View(context, attributeSet, defStyleAttr){
    private var viewWidth = 0
    private var viewHeight = 0
    private var scanOffset = 0
    private var scanAnimator: ValueAnimator? = null
    private val lineDrawable = ContextCompat.getDrawable(context, R.drawable.ic_recognition_line)

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        viewWidth = w
        viewHeight = h
        startAnimation()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopAnimation()
    }

    private fun stopAnimation() {
        scanAnimator?.cancel()
    }

    private fun startAnimation() {
        // Zero size means not yet laid out; the animator is only started from onSizeChanged.
        if (viewWidth == 0 || viewHeight == 0) return
        scanAnimator?.cancel()
        // The offset is the line's top, so at viewHeight the drawable extends intrinsicHeight
        // below the view.
        scanAnimator = ValueAnimator.ofInt(0, viewHeight, 0).apply {
            addUpdateListener {
                scanOffset = it.animatedValue as Int
            }
            repeatCount = ValueAnimator.INFINITE
            duration = 2000
            start()
        }
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        // Only GONE stops the sweep; INVISIBLE keeps it running, and returning to VISIBLE does not
        // restart it until the size changes.
        if (visibility == View.GONE) {
            stopAnimation()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (viewWidth == 0 || viewHeight == 0) return
        lineDrawable?.let {
            it.setBounds(0, scanOffset, viewWidth, scanOffset + it.intrinsicHeight)
            it.draw(canvas)
        }
        // Redraw is requested every frame whether or not the animator runs; the animator only
        // supplies the offset.
        invalidate()
    }
}
