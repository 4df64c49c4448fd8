/*
 * Fills the view with one colour as a rounded rectangle at low opacity. setColor builds the
 * drawable and requests a redraw; until it is called, nothing custom is drawn. onSizeChanged keeps
 * the drawing bounds equal to the view's size.
 */
package com.tormeren.lajibranch.ui.widget.virtualTabLayout

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.RequiresApi
import com.dratetia.support.util.display.DensityUtil

class RectangleView : View {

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
        // Giving the same colour at both ends makes the gradient uniform, so the shape is filled
        // flat.
        mDrawable = GradientDrawable(
            GradientDrawable.Orientation.LEFT_RIGHT,
            intArrayOf(
                color,
                color
            )
        )
        mDrawable.shape = GradientDrawable.RECTANGLE
        // The corner radius is 10 dp converted to pixels.
        mDrawable.cornerRadius = DensityUtil.dp2pxFloat(10f)
        // Alpha 0x26 is 38 of 255, about 15% opacity, and it applies to every colour, white
        // included.
        mDrawable.alpha = 0x26
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Bounds start at the origin and span the measured size, so the rounded rectangle covers
        // the whole view.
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
