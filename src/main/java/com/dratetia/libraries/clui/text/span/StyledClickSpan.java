/*
 * A clickable text span with its own text color and a background color that shows only while
 * pressed. Clicks report the text given to the constructor to a LinkClickListener. It can be
 * paired with a TouchImageSpan so that pressing the text also highlights the image. The image's
 * state is set first, then TouchableStyle.onTouch updates pressed, handles the click and
 * invalidates the widget so both redraw.
 */
package com.dratetia.libraries.clui.text.span;

import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dratetia.libraries.clui.text.link.listener.LinkClickListener;

/**
 * 自定义颜色的可点击Span类
 */

public class StyledClickSpan extends TouchableStyle {

    private int textColor;
    private int bgColor;
    private LinkClickListener listener;
    private String text;
    @Nullable
    private TouchImageSpan imageSpan;

    public StyledClickSpan(String text) {
        // The default background is the same color ClickableImageSpan uses as its default
        // highlight and TextClickSpan uses while pressed.
        this(0xFF718FBA, 0x7E3BABDE, text);
    }

    public StyledClickSpan(int textColor, int bgColor, String text) {
        this.textColor = textColor;
        this.bgColor = bgColor;
        this.text = text;
    }

    public void setImageSpan(@Nullable TouchImageSpan imageSpan) {
        this.imageSpan = imageSpan;
    }

    @Override
    public boolean onTouch(MotionEvent event, TextView widget) {
        if (imageSpan != null) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // setPressState does not invalidate; the redraw comes from the invalidate in
                    // TouchableStyle.onTouch, called just below.
                    imageSpan.setPressState(1);
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_CANCEL:
                    imageSpan.setPressState(0);
                    break;
                case MotionEvent.ACTION_UP:
                    imageSpan.setPressState(0);
                    break;
            }
        }
        return super.onTouch(event, widget);
    }

    public void setListener(LinkClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(@NonNull View widget) {
        if (listener != null) {
            // The listener gets the span's text, not a url; with no listener the click is dropped.
            listener.onLinkClick(widget, text);
        }
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setColor(textColor);
        // A background of 0 is transparent, so the color shows only while pressed is true.
        tp.bgColor = pressed ? bgColor : 0;
        tp.setUnderlineText(false);
    }
}
