/*
 * A clickable text span in one color, with a fixed background while pressed, that reports clicks
 * to a LinkClickListener.
 */
package com.dratetia.libraries.clui.text.span;

import android.text.TextPaint;
import android.view.View;

import androidx.annotation.NonNull;

import com.dratetia.libraries.clui.text.link.listener.LinkClickListener;

/**
 * 可点击的Span，通过{@link LinkClickListener}监听点击事件
 */

public class TextClickSpan extends TouchableStyle {

    private String url;
    private String text;
    private int color;
    private LinkClickListener listener;

    public TextClickSpan() {
        this(0xFF59C3F3);
    }

    public TextClickSpan(int color) {
        this.color = color;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void onClick(@NonNull View widget) {
        if (listener != null) {
            // The listener receives the value from setText, which is null until it is set.
            listener.onLinkClick(widget, text);
        }
    }

    public void setListener(LinkClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setColor(color);
        // Pressed text gets the same background color StyledClickSpan uses by default; 0 clears
        // it.
        tp.bgColor = pressed ? 0x7E3BABDE : 0;
        tp.setUnderlineText(false);
    }
}
