/*
 * Draws a full-view overlay of one color with a single see-through hole, which is a rectangle, a
 * rounded rectangle or an oval, outlined by a stroke. Settings come from XML attributes in the
 * constructor and can later be overridden through applyOptions with an Options builder. Each
 * onDraw repaints an offscreen bitmap in four steps: it floods it with the mask color, strokes the
 * hole's outline, clears the hole's interior, then copies the bitmap onto the view's canvas.
 */
package com.dratetia.libraries.clui.mask;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dratetia.libraries.clui.R;

/**
 * 用来显示遮罩
 */

public class MaskView extends View {

    /**
     * Because of the CLEAR transfer mode set in the constructor, this paint erases pixels instead
     * of painting them, so its color never shows.
     */
    private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Bounds of the hole. A right or bottom of zero or less is resolved against the view size in
     * onDraw and written back here.
     */
    private RectF maskRect;
    private float lineWidth;
    private int maskColor;
    private int maskType;
    /**
     * Offscreen surface reused across draws; it is created together with the bitmap at the view's
     * measured size on the first onDraw.
     */
    private Canvas maskCanvas;
    private Bitmap maskBitmap;
    private float cornerX;
    private float cornerY;

    public MaskView(Context context) {
        this(context, null);
    }

    public MaskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaskView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ClMask, defStyle, 0);
        maskColor = a.getColor(R.styleable.ClMask_mask_color, 0);
        int lineColor = a.getColor(R.styleable.ClMask_mask_line_color, 0);
        lineWidth = a.getDimension(R.styleable.ClMask_mask_line_width, 2);
        int lineBlur = a.getInteger(R.styleable.ClMask_mask_line_blur, 0);
        maskType = a.getInteger(R.styleable.ClMask_mask_type, 0);

        float left = a.getDimension(R.styleable.ClMask_mask_left, 0);
        float top = a.getDimension(R.styleable.ClMask_mask_top, 0);
        float right = a.getDimension(R.styleable.ClMask_mask_right, 0);
        float bottom = a.getDimension(R.styleable.ClMask_mask_bottom, 0);
        float marginRight = a.getDimension(R.styleable.ClMask_mask_margin_right, 0);
        float marginBottom = a.getDimension(R.styleable.ClMask_mask_margin_bottom, 0);
        cornerX = a.getDimension(R.styleable.ClMask_corner_x, 0);
        cornerY = a.getDimension(R.styleable.ClMask_corner_y, 0);
        a.recycle();

        // Right and bottom are pulled in by the margins. With no right or bottom attribute they
        // become zero or negative, and onDraw then treats them as offsets from the view's far
        // edges.
        maskRect = new RectF(left, top, right - marginRight, bottom - marginBottom);

        // The stroke is centered on the hole's outline and the later CLEAR fill erases its inner
        // half, so doubling the width leaves lineWidth visible outside the hole.
        strokePaint.setStrokeWidth(lineWidth * 2);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(lineColor);
        if (lineBlur > 0) {
            strokePaint.setMaskFilter(new BlurMaskFilter(lineBlur, BlurMaskFilter.Blur.NORMAL));
        }

        fillPaint.setColor(lineColor);
        fillPaint.setStrokeWidth(lineWidth);
        fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    /**
     * Only fields that pass their check replace current values; type must be above 0, a rect must
     * be non-null and non-empty, corners non-negative, and colors set.
     */
    public void applyOptions(Options options) {
        // Only positive types are taken, so an Options type of 0 keeps the current type; any value
        // other than 1 still draws an oval.
        if (options.type > 0) {
            maskType = options.type;
        }
        if (options.rect != null && !options.rect.isEmpty()) {
            maskRect = options.rect;
        }
        if (options.cornerX >= 0) {
            cornerX = options.cornerX;
        }
        if (options.cornerY >= 0) {
            cornerY = options.cornerY;
        }
        if (options.maskColor != null) {
            maskColor = options.maskColor;
        }
        if (options.lineWidth > 0) {
            strokePaint.setStrokeWidth(options.lineWidth * 2);
        }
        if (options.lineColor != null) {
            strokePaint.setColor(options.lineColor);
        }
        if (options.lineBlur > 0) {
            strokePaint.setMaskFilter(new BlurMaskFilter(options.lineBlur, BlurMaskFilter.Blur.NORMAL));
        }

        invalidate();
    }

    /**
     * The fields default to values that applyOptions ignores, so unset ones keep the view's.
     */
    public static class Options {
        float lineWidth;
        float cornerX = -1;
        float cornerY = -1;
        float lineBlur = 0;
        Integer lineColor;
        Integer maskColor;
        int type = -1;
        RectF rect;

        public Options setRect(Rect rect) {
            this.rect = new RectF(rect);
            return this;
        }

        public Options setType(int type) {
            this.type = type;
            return this;
        }

        public Options setMaskColor(int maskColor) {
            this.maskColor = maskColor;
            return this;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        if (maskBitmap == null) {
            maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            maskCanvas = new Canvas(maskBitmap);
        }
        // SRC replaces every pixel, including alpha, so the hole cleared in the previous frame is
        // filled again before this frame's hole is cut.
        maskCanvas.drawColor(maskColor, PorterDuff.Mode.SRC);
        if (maskRect.right <= 0) {
            // Example: width 1080, lineWidth 2 and right -40 (no right attribute, margin 40) give
            // -40 + 1078 = 1038. If the sum is still zero or less, as with -2000, the right edge
            // falls back to 1078.
            maskRect.right = maskRect.right + (width - lineWidth);
            if (maskRect.right <= 0) {
                maskRect.right = width - lineWidth;
            }
        }
        if (maskRect.bottom <= 0) {
            maskRect.bottom = maskRect.bottom + (height - lineWidth);
            if (maskRect.bottom <= 0) {
                maskRect.bottom = height - lineWidth;
            }
        }

        // Type 1 gives a rectangle, rounded only when either corner radius is nonzero; every other
        // type gives an oval. Each shape is stroked first and then cleared, because in the
        // opposite order the stroke would cover the hole.
        if (maskType == 1) {
            if (cornerX == 0 && cornerY == 0) {
                maskCanvas.drawRect(maskRect.left, maskRect.top, maskRect.right, maskRect.bottom, strokePaint);
                maskCanvas.drawRect(maskRect.left, maskRect.top, maskRect.right, maskRect.bottom, fillPaint);
            } else {
                maskCanvas.drawRoundRect(maskRect, cornerX, cornerY, strokePaint);
                maskCanvas.drawRoundRect(maskRect, cornerX, cornerY, fillPaint);
            }
        } else {
            maskCanvas.drawOval(maskRect, strokePaint);
            maskCanvas.drawOval(maskRect, fillPaint);
        }

        // A null paint copies the bitmap with default compositing, so the cleared hole stays
        // transparent over whatever is drawn beneath this view.
        canvas.drawBitmap(maskBitmap, 0, 0, null);
    }
}
