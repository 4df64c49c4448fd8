package com.dratetia.support.utils.view;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

public class ViewUtils {

    /**
     * Widens the area that takes the view's touches by the given pixels on each side, through its parent.
     */
    public static void expandTouchArea(final View view, final int left, final int top, final int right,
                                       final int bottom) {
        final View parent = (View) view.getParent();
        // The view must already have a parent. Posting reads the hit rect after the pending
        // layout, and before layout it is empty.
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect();
                view.getHitRect(bounds);
                bounds.left -= left;
                bounds.top -= top;
                bounds.right += right;
                bounds.bottom += bottom;
                // The parent holds one delegate, so expanding a second child of it replaces the
                // first.
                parent.setTouchDelegate(new TouchDelegate(bounds, view));
            }
        });
    }
}
