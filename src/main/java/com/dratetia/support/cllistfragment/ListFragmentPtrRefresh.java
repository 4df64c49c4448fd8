/*
 * Pull-to-refresh frame that installs its own rotating header and relays every UI callback from
 * the base layout to a private handler list. Only one forwarding handler is registered with the
 * base class. addPtrUIHandler and setPtrUIHandler write to that list, so handlers added at any
 * time still get callbacks. Touch dispatch tracks drag direction. When a mostly horizontal move
 * lands on a horizontally scrolling child, it skips the pull handling so that child can scroll.
 */
package com.dratetia.support.cllistfragment;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉刷新控件
 */
public class ListFragmentPtrRefresh extends PtrFrameLayout {
    /**
     * Filled by addPtrUIHandler and setPtrUIHandler; the forwarding handler walks it in insertion
     * order on every callback.
     */
    private List<PtrUIHandler> uiHandlers;
    //触摸事件，解决滑动冲突
    private float lastTouchX;
    /**
     * Together with lastTouchX, holds the previous event position in this view's coordinates.
     */
    private float lastTouchY;

    public ListFragmentPtrRefresh(Context context) {
        super(context);
        // Must exist before initView runs, because initView calls the overridden addPtrUIHandler,
        // which adds to this list.
        uiHandlers = new ArrayList<>();
        initView(context);
    }

    public ListFragmentPtrRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
        uiHandlers = new ArrayList<>();
        initView(context);
    }

    public ListFragmentPtrRefresh(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        uiHandlers = new ArrayList<>();
        initView(context);
    }

    private void initView(Context context) {
        RefreshHeaderView header = new RefreshHeaderView(context);
        setHeaderView(header);
        // Goes through the override below, so the header lands in uiHandlers instead of being
        // registered with the base class directly.
        addPtrUIHandler(header);

        // The single handler registered with the base layout; each callback is relayed to every
        // entry of uiHandlers.
        super.addPtrUIHandler(new PtrUIHandler() {
            @Override
            public void onUIReset(PtrFrameLayout frame) {
                if (!uiHandlers.isEmpty()) {
                    for (PtrUIHandler handler : uiHandlers) {
                        handler.onUIReset(frame);
                    }
                }
            }

            @Override
            public void onUIRefreshPrepare(PtrFrameLayout frame) {
                if (!uiHandlers.isEmpty()) {
                    for (PtrUIHandler handler : uiHandlers) {
                        handler.onUIRefreshPrepare(frame);
                    }
                }
            }

            @Override
            public void onUIRefreshBegin(PtrFrameLayout frame) {
                if (!uiHandlers.isEmpty()) {
                    for (PtrUIHandler handler : uiHandlers) {
                        handler.onUIRefreshBegin(frame);
                    }
                }
            }

            @Override
            public void onUIRefreshComplete(PtrFrameLayout frame) {
                if (!uiHandlers.isEmpty()) {
                    for (PtrUIHandler handler : uiHandlers) {
                        handler.onUIRefreshComplete(frame);
                    }
                }
            }

            @Override
            public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
                if (!uiHandlers.isEmpty()) {
                    for (PtrUIHandler handler : uiHandlers) {
                        handler.onUIPositionChange(frame, isUnderTouch, status, ptrIndicator);
                    }
                }
            }
        });
    }

    @Override
    public void addPtrUIHandler(PtrUIHandler handler) {
        // Handlers are kept locally and reached only through the forwarding handler registered in
        // initView.
        uiHandlers.add(handler);
    }

    /**
     * 设置下拉刷新的UI Handler
     *
     * @param handler
     */
    public void setPtrUIHandler(PtrUIHandler handler) {
        // Clearing also drops the built-in RefreshHeaderView, so after this call the header arrow
        // no longer receives position or refresh callbacks.
        uiHandlers.clear();
        uiHandlers.add(handler);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = ev.getX();
                lastTouchY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A move counts as horizontal when its x change since the last recorded point
                // exceeds its y change, e.g. 30 px across against 10 px down.
                if (Math.abs(ev.getX() - lastTouchX) > Math.abs(ev.getY() - lastTouchY)) {
                    if (isTouchOnHorizontalScroll(this, ev.getX(), ev.getY())) {
                        // Sent to the plain ViewGroup dispatch, skipping the pull logic in
                        // super.dispatchTouchEvent. The early return leaves the last point
                        // unchanged, so later moves are still measured from before the sideways
                        // drag.
                        return dispatchTouchEventSupper(ev);
                    }
                }
                lastTouchX = ev.getX();
                lastTouchY = ev.getY();
                break;

            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }


    /**
     * Depth-first search for a child under the point that scrolls sideways: a
     * HorizontalScrollView, a ViewPager, or a RecyclerView with a horizontal LinearLayoutManager,
     * located by its global visible rect.
     */
    private boolean isTouchOnHorizontalScroll(ViewGroup group, float x, float y) {
        int count = group.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = group.getChildAt(i);
            Rect frame = new Rect();
            view.getGlobalVisibleRect(frame);

            if (frame.contains((int) x, (int) y)) {
                if (view instanceof HorizontalScrollView) {
                    return true;
                }
                if (view instanceof ViewPager) {
                    return true;
                }
                if (view instanceof RecyclerView) {
                    RecyclerView.LayoutManager layoutManager = ((RecyclerView) view).getLayoutManager();
                    if (layoutManager instanceof LinearLayoutManager) {
                        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                        // A RecyclerView with a LinearLayoutManager ends the search here either
                        // way. One with another layout manager is neither matched nor searched
                        // into.
                        return linearLayoutManager.getOrientation() == LinearLayoutManager.HORIZONTAL;
                    }
                } else if (view instanceof ViewGroup) {
                    if (isTouchOnHorizontalScroll((ViewGroup) view, x, y)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
