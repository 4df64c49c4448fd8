/*
 * Fills the view with a horizontal linear gradient that runs from a chosen colour on the left to
 * transparent on the right. Nothing custom is drawn until setColor builds the drawable; each later
 * call replaces the drawable and requests a redraw. onSizeChanged keeps the drawing bounds equal
 * to the view's size.
 */
package com.tormeren.lajibranch.ui.widget.virtualTabLayout

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.RequiresApi

class GradientView : View {

    private lateinit var mDrawable: GradientDrawable
    private lateinit var rect: Rect

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        initView()
    }

    private fun initView() {

    }

    fun setColor(@ColorInt color: Int) {
        mDrawable = GradientDrawable(
            GradientDrawable.Orientation.LEFT_RIGHT,
            intArrayOf(
                color,
                Color.TRANSPARENT
            )
        )
        mDrawable.shape = GradientDrawable.RECTANGLE
        mDrawable.gradientType = GradientDrawable.LINEAR_GRADIENT
        // Alpha 0x33 is 51 of 255, about 20% opacity. White gets alpha 0 instead, so setting white
        // draws nothing visible.
        mDrawable.alpha = if (color != Color.WHITE) 0x33 else 0x00
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Bounds start at the origin and span the measured size, so the drawable covers the whole
        // view.
        rect = Rect(0, 0, measuredWidth, measuredHeight)
    }

    override fun onDraw(canvas: Canvas) {
        // Before any setColor call, the view draws as a plain View.
        if (::mDrawable.isInitialized) {
            mDrawable.bounds = rect
            mDrawable.draw(canvas)
        } else {
            super.onDraw(canvas)
        }
    }
}
