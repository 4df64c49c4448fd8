package com.dratetia.libraries.clui.text.span;

import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 触摸监听接口，需要配合{@link SpanMovementMethod#getInstance()}使用
 * @see SpanMovementMethod
 */

public interface TouchListener {

    /**
     * 实现了{@link TouchListener}可以在Android {@link LinkMovementMethod#onTouchEvent}中相应touch事件
     */
    boolean onTouch(MotionEvent event, TextView textView);
}
