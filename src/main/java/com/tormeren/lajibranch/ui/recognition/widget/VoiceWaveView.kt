/*
 * Draws a translucent filled circle that pulses while the view is active and grows with the
 * speaker's volume. radiusAnimator writes radius, and scaleAnimator writes a volume offset into
 * scale. onDraw reads both, draws at the view's centre and reschedules itself every 20 ms, which
 * is what makes the animator changes visible. setStatus turns drawing on and off, and setVolume
 * feeds new loudness values.
 */
package com.tormeren.lajibranch.ui.recognition.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.dratetia.support.util.display.DensityUtil

class VoiceWaveView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : View(context, attrs, defStyle) {

    companion object {
        /**
         * The pulse range, converted from 38 and 43 dp to pixels when the companion is
         * initialised.
         */
        private var MIN_RADIUS = DensityUtil.dp2pxFloat(38f)
        private var MAX_RADIUS = DensityUtil.dp2pxFloat(43f)
    }

    private var viewWidth = 0

    private var viewHeight = 0

    private var active = false

    private var scale = 1f

    private var radius = MAX_RADIUS

    private val paint: Paint = Paint()

    /**
     * Each cycle runs from minimum to maximum and back over 2000 ms, repeating without end. It
     * starts at construction. The listener only stores the value, and redrawing is left to
     * onDraw's loop.
     */
    private val radiusAnimator = ValueAnimator.ofFloat(MIN_RADIUS, MAX_RADIUS, MIN_RADIUS).apply {
        this.duration = 2000L
        repeatCount = ValueAnimator.INFINITE
        addUpdateListener {
            radius = it.animatedValue as Float
        }
        start()
    }

    /**
     * Eases scale toward a new target over 100 ms. setVolume replaces the start and end values.
     */
    private val scaleAnimator = ValueAnimator.ofFloat(1f, 1f, 1f).apply {
        this.duration = 100L
        addUpdateListener {
            scale = it.animatedValue as Float
        }
    }

    init {
        // The color is in ARGB form, so the leading byte 33 makes the fill mostly transparent.
        paint.color = Color.parseColor("#3352B456")
        paint.style = Paint.Style.FILL
    }

    /**
     * Setting active to false only cancels the pulse. The last circle stays on screen until the
     * next redraw, because onDraw then returns early and stops rescheduling itself. Setting it to
     * true redraws, which starts the frames again.
     */
    fun setStatus(active: Boolean) {
        this.active = active
        invalidate()
        if (this.active) {
            radiusAnimator.start()
        } else {
            radiusAnimator.cancel()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        viewWidth = w
        viewHeight = h
    }

    /**
     * Stops the pulse on detach. setStatus(true) restarts it.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        radiusAnimator.cancel()
    }

    /**
     * Cancelling first freezes scale at its current value, so the next animation starts from there
     * without a jump. The volume is treated as dp, so a volume of 10 adds 10 dp to the radius.
     */
    fun setVolume(volume: Int) {
        scaleAnimator.cancel()
        scaleAnimator.setFloatValues(scale, DensityUtil.dp2pxFloat(volume.toFloat()))
        scaleAnimator.start()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!active) {
            return
        }
        // The drawn radius is the pulse plus the volume offset. For example, radius 40 px with
        // scale 10 px draws a 50 px circle.
        canvas.drawCircle(viewWidth / 2f, viewHeight / 2f, radius + scale, paint)
        System.out.println(scale)
        // Keeps redrawing about 50 times a second while active. The loop ends at the first draw
        // after active turns false.
        postInvalidateDelayed(20)
    }

}
