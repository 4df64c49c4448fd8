/*
 * Routes TextView touches to the span under the finger when that span implements TouchListener. It
 * also tracks which span is pressed, so that span receives a cancel when the finger leaves it or
 * lands on another. One shared instance serves every TextView that uses it, so the pressed span is
 * state shared across them. The base class's own link handling is never called.
 */
package com.dratetia.libraries.clui.text.movement;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

import com.dratetia.libraries.clui.text.span.TouchListener;

/**
 * 如果Span实现了{@link TouchListener}，那么可以响应TextView中的触摸事件
 */
public class SpanMovementMethod extends LinkMovementMethod {

    private static SpanMovementMethod instance;

    public static SpanMovementMethod getInstance() {
        if (instance == null) {
            instance = new SpanMovementMethod();
        }
        return instance;
    }

    /**
     * The span that received the last ACTION_DOWN and has not yet had its ACTION_UP or a cancel;
     * null when nothing is pressed.
     */
    private TouchListener pressedSpan;

    public int handleTouch(TextView widget, Spannable buffer, MotionEvent event) {
        // Maps the boolean result to 1 when the event was consumed and 2 when it was not.
        return onTouchEvent(widget, buffer, event) ? 1 : 2;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        int x = (int) event.getX();
        int y = (int) event.getY();

        // Moves the touch point from view coordinates into layout coordinates by subtracting
        // padding and adding scroll, so scrolled text still maps to the right line and character
        // offset.
        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();

        x += widget.getScrollX();
        y += widget.getScrollY();

        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);
        int t = layout.getLineTop(line);
        int b = layout.getLineBottom(line);
        int l = (int) layout.getLineLeft(line);
        int r = (int) layout.getLineRight(line);
        int off = layout.getOffsetForHorizontal(line, x);

        TouchListener[] link = new TouchListener[0];
        // The hit test compares the layout coordinates with the line bounds. A touch past the end
        // of a line matches no span.
        if (y > t && y < b && x > l && x < r) {
            link = buffer.getSpans(off, off, TouchListener.class);
        }
        if (link.length != 0) {
            // An UP over the pressed span delivers the event and ends the press. An UP over a
            // different span only cancels the pressed one, and the span under the finger gets
            // nothing. An UP with nothing pressed is ignored.
            if (action == MotionEvent.ACTION_UP) {
                if (pressedSpan != null) {
                    if (link[0] != pressedSpan) {
                        sendCancel(event, widget);
                    } else {
                        pressedSpan.onTouch(event, widget);
                        pressedSpan = null;
                    }
                }
            } else if (action == MotionEvent.ACTION_DOWN) {
                // A second DOWN before the first press ended cancels the old span before the new
                // one is pressed.
                if (pressedSpan != null) {
                    sendCancel(event, widget);
                }
                link[0].onTouch(event, widget);
                pressedSpan = link[0];
                // Selects the pressed span's text.
                Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
            } else if (action == MotionEvent.ACTION_MOVE) {
                if (pressedSpan != null && pressedSpan != link[0]) {
                    sendCancel(event, widget);
                }
            } else if (action == MotionEvent.ACTION_CANCEL) {
                if (pressedSpan != null) {
                    sendCancel(event, widget);
                }
            }
            return true;
        } else {
            // With no span under the finger, a pending press is cancelled and the event is
            // reported as consumed; otherwise false is returned.
            Selection.removeSelection(buffer);
            if (pressedSpan != null) {
                sendCancel(event, widget);
                return true;
            }
        }
        return false;
    }

    private void sendCancel(MotionEvent event, TextView widget) {
        // The cancel is a copy of the current event with only its action changed. It is recycled
        // once onTouch returns, and pressedSpan is cleared, so callers must not use it afterwards.
        MotionEvent cancel = MotionEvent.obtain(event);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        pressedSpan.onTouch(cancel, widget);
        pressedSpan = null;
        cancel.recycle();
    }

}
