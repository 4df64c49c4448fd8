/*
 * A URLSpan whose click sends the span's url to a LinkClickListener in place of the default
 * handling, drawn in a fixed blue with an underline.
 */
package com.dratetia.libraries.clui.text.span;

import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

import com.dratetia.libraries.clui.text.link.listener.LinkClickListener;

/**
 * 普通的链接地址，不可修改颜色
 */

public class LinkSpan extends URLSpan {

    private LinkClickListener listener;

    public LinkSpan(String url) {
        super(url);
    }

    @Override
    public void onClick(View widget) {
        // Without a listener a click does nothing, since the base onClick is not called.
        if (listener != null) {
            listener.onLinkClick(widget, getURL());
        }
    }

    public void setListener(LinkClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The color is fixed here, so the TextView's link color does not apply.
        ds.setColor(0xFF007FDA);
        ds.setUnderlineText(true);
    }
}
