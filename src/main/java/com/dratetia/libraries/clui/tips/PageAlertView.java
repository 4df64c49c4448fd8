package com.dratetia.libraries.clui.tips;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A page-sized notice: an optional picture above a line of text, e.g. for an empty list.
 */
public class PageAlertView extends LinearLayout {

    private final ImageView imageView;
    private final TextView textView;

    public PageAlertView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Centres both children in the page-sized view.
        setGravity(Gravity.CENTER);
        imageView = new ImageView(context);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows the text, with the image above it unless imageRes is 0.
     */
    public void show(String text, int imageRes) {
        textView.setText(text);
        // 0 is never a valid resource id, so it means no image.
        if (imageRes != 0) {
            imageView.setImageResource(imageRes);
            imageView.setVisibility(VISIBLE);
        } else {
            // GONE, not INVISIBLE, so the text centres without an empty gap above it.
            imageView.setVisibility(GONE);
        }
        // show also reveals the whole view, undoing hide.
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
