package com.dratetia.libraries.clui.text.link.listener;

import android.view.View;

/**
 * Callback for a tapped link in styled text; linkText is the link's target string.
 */
public interface LinkClickListener {

    /**
     * 链接点击回调
     *
     * @param view     view
     * @param linkText 链接内容
     */
    void onLinkClick(View view, String linkText);
}
