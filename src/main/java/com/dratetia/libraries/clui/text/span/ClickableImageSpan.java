/*
 * An inline image span that can be tapped. Pressing it paints a colored background behind the
 * image, and a quick release sends its url to a LinkClickListener. Touch events arrive through
 * onTouch, which mirrors the press onto a linked TouchableStyle span and then lets TouchImageSpan
 * track press state and decide on the click. draw reads that press state to choose whether to fill
 * the highlight, and it centers the image vertically on the text line.
 */
package com.dratetia.libraries.clui.text.span;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dratetia.libraries.clui.text.link.listener.LinkClickListener;

/**
 * 可点击的ImageSpan
 * <br>
 * 当用户按下的时候有背景
 */

public class ClickableImageSpan extends TouchImageSpan {

    private Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int highlightColor;
    private Rect highlightRect;
    private String url;
    private TouchableStyle pressSpan;
    private LinkClickListener listener;

    public ClickableImageSpan(Drawable d, String url, int highlightColor) {
        super(d);
        this.url = url;
        this.highlightColor = highlightColor;
        highlightPaint.setColor(highlightColor);
        highlightPaint.setStyle(Paint.Style.FILL);
    }

    public ClickableImageSpan(Drawable d, String url) {
        // Default highlight color, the same value StyledClickSpan uses as its default pressed
        // background.
        this(d, url, 0x7E3BABDE);
    }

    public void setListener(LinkClickListener listener) {
        this.listener = listener;
    }

    /**
     * Must be set before the first touch, because DOWN, UP and CANCEL call setPressed on it
     * without a null check.
     */
    public void setPressSpan(TouchableStyle pressSpan) {
        this.pressSpan = pressSpan;
    }

    @Override
    public boolean onTouch(MotionEvent event, TextView widget) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressSpan.setPressed(true);
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_CANCEL:
                pressSpan.setPressed(false);
                break;
            case MotionEvent.ACTION_UP:
                pressSpan.setPressed(false);
                break;
        }
        // TouchImageSpan.onTouch updates pressState, invalidates the widget and decides whether
        // the release counts as a click.
        return super.onTouch(event, widget);
    }

    @Override
    public void onClick(@NonNull View widget) {
        // The listener is called without a null check, so it must be set before any click.
        super.onClick(widget);
        listener.onLinkClick(widget, url);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getCachedDrawable();
        if (drawable instanceof BitmapDrawable) {
            Bitmap b = ((BitmapDrawable) drawable).getBitmap();
            // A recycled bitmap cannot be drawn, so the whole span, highlight included, is skipped
            // for this pass.
            if (b.isRecycled()) {
                return;
            }
        }
        canvas.save();
        int drawableWidth = drawable == null ? 0 : drawable.getBounds().width();
        if (pressState.get() == 1) {
            // The highlight rect is reused and follows the span where it is drawn now.
            if (highlightRect == null) {
                highlightRect = new Rect();
            }
            // The highlight covers the full line height and is 2 pixels wider than the image,
            // matching the 2 extra pixels TouchImageSpan.getSize reserves.
            highlightRect.set((int) x, top, (int) x + drawableWidth + 2, bottom);
            canvas.drawRect(highlightRect, highlightPaint);
        }
        if (drawable != null) {
            // 获取图片边界大小
            final Rect rect = drawable.getBounds();
            // 获取文本画笔的基本参数
            Paint.FontMetrics fm = paint.getFontMetrics();
            // 字体高度
            final float textHeight = fm.descent - fm.ascent;
            // 需要平移到中间的Y坐标（画布中）
            final float translateToCenter = (textHeight - rect.bottom + rect.top) / 2f;
            // Example: ascent -30 and descent 8 give a text height of 38. An image with bounds 0
            // to 20 is shifted (38 - 20) / 2 = 9 below the line top, leaving equal space above and
            // below.
            canvas.translate(x, top + translateToCenter);
            drawable.draw(canvas);
        }
        canvas.restore();
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        // Without a drawable the span takes no width.
        if (d == null) {
            return 0;
        }
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            fm.ascent = fmPaint.ascent;
            fm.descent = fmPaint.descent;
            fm.top = fmPaint.top;
            fm.bottom = fmPaint.bottom;
        }
        // The width comes from the drawable's bounds plus the 2 pixels added in TouchImageSpan.
        return super.getSize(paint, text, start, end, fm);
    }
}
