/*
 * Base text span that takes touch events from SpanMovementMethod and keeps a pressed flag that
 * subclasses read in updateDrawState. It calls onClick when a press is released within 500
 * milliseconds. Every event ends with the widget being invalidated, so a change of pressed shows
 * on the next draw. It also carries an optional string tag.
 */
package com.dratetia.libraries.clui.text.span;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dratetia.support.common.util.Logger;

/**
 * 从{@link CharacterStyle}继承而来的响应Touch事件的基本Span
 */

public abstract class TouchableStyle extends CharacterStyle implements UpdateAppearance, TouchListener {

    private long pressTime;
    /**
     * True between DOWN and UP or CANCEL; it can also be set from outside through setPressed, as
     * ClickableImageSpan does.
     */
    protected boolean pressed;
    private String tag;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(Color.parseColor("#59c3f3"));
        ds.setUnderlineText(false);
    }

    /**
     * Called when the {@link TextView} whose text this {@code CharacterStyle} is
     * attached to is clicked. This is the point to react whenever the user
     * clicks on a text.
     *
     * @param widget the {@code TextView} that has been clicked
     */
    public abstract void onClick(@NonNull View widget);

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    @Override
    public boolean onTouch(MotionEvent event, TextView widget) {
        Logger.log("event = [" + event + "]");
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressTime = System.currentTimeMillis();
                pressed = true;
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                break;
            case MotionEvent.ACTION_UP:
                Logger.log("CLICK_DELAY = [" + (System.currentTimeMillis() - pressTime) + "]");
                // Example: DOWN at 1000 ms and UP at 1400 ms are 400 ms apart, which is a click;
                // UP at 1600 ms is not. onClick runs before pressed is cleared.
                if (System.currentTimeMillis() - pressTime < 500) {
                    onClick(widget);
                }
                pressed = false;
                break;
        }
        // Invalidated on every event, MOVE included, so updateDrawState sees the new pressed value
        // on the next draw.
        widget.invalidate();
        // Always false; the movement method does not use the value.
        return false;
    }
}
