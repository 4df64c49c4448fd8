/*
 * Base for image spans that respond to touches. It tracks whether the image is pressed in
 * pressState, treats a release within 500 milliseconds of the press as a click, and widens each
 * span by 2 pixels. Subclasses read pressState while drawing and override onClick. The drawable is
 * cached through a weak reference, so draw can reuse it without keeping it alive.
 */
package com.dratetia.libraries.clui.text.span;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 可触摸的图片
 */

public abstract class TouchImageSpan extends ImageSpan implements TouchListener {

    private long pressTime;
    private WeakReference<Drawable> drawableRef;
    private boolean clickable = true;

    public TouchImageSpan(Drawable d) {
        super(d);
    }

    /**
     * 1 while pressed and 0 otherwise; onTouch and setPressState write it, and subclasses read it
     * in draw.
     */
    protected AtomicInteger pressState = new AtomicInteger();

    public boolean isClickable() {
        return clickable;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // The 2 extra pixels leave room for the highlight ClickableImageSpan draws past the
        // image's right edge.
        return super.getSize(paint, text, start, end, fm) + 2;
    }

    Drawable getCachedDrawable() {
        WeakReference<Drawable> wr = drawableRef;
        Drawable d = null;
        if (wr != null) {
            d = wr.get();
        }
        // When the drawable was never cached or has been collected, it is fetched again from
        // getDrawable and cached anew.
        if (d == null) {
            d = getDrawable();
            drawableRef = new WeakReference<Drawable>(d);
        }

        return d;
    }

    public void onClick(@NonNull View widget) {
        if (isClickable()){
            // Only plays the click sound; subclasses call this and then do their own work.
            widget.playSoundEffect(SoundEffectConstants.CLICK);
        }
    }

    @Override
    public boolean onTouch(MotionEvent event, TextView widget) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
                // The widget is invalidated only when the state actually changes, which avoids
                // redraws for repeated events.
                if (pressState.get() != 0) {
                    pressState.set(0);
                    widget.invalidate();
                }
                // A release 499 milliseconds after DOWN clicks; at 500 or more it does not.
                // pressTime starts at 0, so an UP with no earlier DOWN does not click.
                if (System.currentTimeMillis() - pressTime < 500L) {
                    onClick(widget);
                }
                break;
            case MotionEvent.ACTION_DOWN:
                pressTime = System.currentTimeMillis();
                if (pressState.get() != 1) {
                    pressState.set(1);
                    widget.invalidate();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (pressState.get() != 0) {
                    pressState.set(0);
                    widget.invalidate();
                }
        }
        // Always false; SpanMovementMethod does not use the result.
        return false;
    }

    public void setPressState(int state) {
        // No invalidate here, so the caller must trigger the redraw.
        pressState.set(state);
    }
}
