/*
 * An inline image span loaded from a url through ImageLoader, scaled to a fixed height with its
 * aspect ratio kept, and drawn centered on the text line. Both getSize and draw call getDrawable,
 * which loads the drawable on its first call and keeps it. A failed load leaves it null, so the
 * span has no width and draws nothing, and the next call tries again.
 */
package com.dratetia.libraries.clui.text.span;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

import com.dratetia.libraries.clui.text.ImageLoader;

public class ImageDrawableSpan extends DynamicDrawableSpan {

    private String url;
    private Drawable drawable;
    private final int height;

    public ImageDrawableSpan(String url, int height) {
        this.url = url;
        this.height = height;
    }

    @Override
    public Drawable getDrawable() {
        if (drawable == null) {
            try {
                drawable = ImageLoader.getInstance().loadDrawable(url);
                // The width keeps the aspect ratio in integer math by multiplying first: height 40
                // with a 200 by 100 intrinsic size gives 40 * 200 / 100 = 80. A null drawable or a
                // zero intrinsic height throws, and the catch resets the field to null.
                int w = height * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
                drawable.setBounds(0, 0, w, height);
            } catch (Exception e) {
                drawable = null;
            }
        }
        return drawable;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        if (d == null) {
            return 0;
        }
        Rect rect = d.getBounds();
        // The line metrics are copied from the text paint, so the image does not change the line's
        // height.
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            fm.ascent = fmPaint.ascent;
            fm.descent = fmPaint.descent;
            fm.top = fmPaint.top;
            fm.bottom = fmPaint.bottom;
        }
        // The bounds start at 0, so right is the scaled width.
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        if (drawable instanceof BitmapDrawable) {
            Bitmap b = ((BitmapDrawable) drawable).getBitmap();
            // Nothing is drawn for a bitmap drawable whose bitmap is missing or recycled.
            if (b == null || b.isRecycled()) {
                return;
            }
        }
        canvas.save();
        // 获取图片边界大小
        final Rect rect = drawable.getBounds();
        // 获取文本画笔的基本参数
        Paint.FontMetrics fm = paint.getFontMetrics();
        // 字体高度
        final float textHeight = fm.descent - fm.ascent;
        // 需要平移到中间的Y坐标（画布中）
        final float translateToCenter = (textHeight - rect.bottom + rect.top) / 2f;
        // Shifting by half the difference between text height and image height centers the image
        // on the text. A 60-pixel image on 38-pixel text gives -11, so the image reaches above the
        // line top.
        canvas.translate(x, top + translateToCenter);
        drawable.draw(canvas);
        canvas.restore();
    }
}
