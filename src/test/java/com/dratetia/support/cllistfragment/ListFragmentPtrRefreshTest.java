package com.dratetia.support.cllistfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ListFragmentPtrRefreshTest {
    private ListFragmentPtrRefresh ptr;
    private LinearLayout list;
    private HorizontalScrollView strip;
    private View arrow;

    @Before
    public void setUp() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
        // The theme is set before setup(), so it is in place when the activity is created.
        controller.get().setTheme(android.R.style.Theme_Material_Light_NoActionBar);
        Activity activity = controller.setup().get();
        // as a layout inflates it: the frame around a list whose top row is a horizontal strip
        ptr = new ListFragmentPtrRefresh(activity);
        list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        strip = new HorizontalScrollView(activity);
        View wide = new View(activity);
        wide.setMinimumWidth(2000);
        strip.addView(wide);
        list.addView(strip, LinearLayout.LayoutParams.MATCH_PARENT, 100);
        list.addView(new View(activity), LinearLayout.LayoutParams.MATCH_PARENT, 600);
        ptr.addView(list);
        // Built in code, not inflated, the view never gets onFinishInflate on its own. The method
        // is protected, so reflection calls it.
        ReflectionHelpers.callInstanceMethod(ptr, "onFinishInflate");
        activity.setContentView(ptr);
        // Runs queued main-looper work, so the views are laid out before the first touch.
        shadowOf(Looper.getMainLooper()).idle();
        arrow = ptr.findViewById(R.id.xlistview_header_arrow);
    }

    @Test
    public void aPullTurnsTheArrowAndARefreshSpinsIt() {
        // Down at y 300 and then a pull of 100 px in two moves.
        touch(MotionEvent.ACTION_DOWN, 200, 300);
        touch(MotionEvent.ACTION_MOVE, 200, 340);
        touch(MotionEvent.ACTION_MOVE, 200, 400);
        assertTrue(list.getTop() >= ptr.getOffsetToRefresh());
        // the arrow follows the pull: a full turn at the refresh offset
        assertEquals(360f * list.getTop() / ptr.getOffsetToRefresh(), arrow.getRotation(), 0.01f);

        float released = arrow.getRotation();
        touch(MotionEvent.ACTION_UP, 200, 400);
        // Gives the scroller 300 ms to settle the header.
        frames(300);
        assertTrue(ptr.isRefreshing());
        // the header settles where it shows while loading; the arrow spins on from where it was let go
        // (Robolectric plays an animation out at its first frame: one turn of 359 degrees)
        assertEquals(ptr.getHeaderHeight(), list.getTop());
        assertEquals(released + 359, arrow.getRotation(), 0.01f);

        // ultra-ptr keeps a refresh for a minimum time counted in wall-clock time, which Robolectric's clock doesn't move
        ptr.setLoadingMinTime(0);
        ptr.refreshComplete();
        frames(1500);
        // Once complete, the header scrolls back to the top and the arrow is reset.
        assertEquals(0, list.getTop());
        assertEquals(0f, arrow.getRotation(), 0f);
    }

    @Test
    public void aSidewaysDragOverTheStripScrollsItInsteadOfPulling() {
        // Starts inside the 100 px strip and moves 150 px left but only 6 px down.
        touch(MotionEvent.ACTION_DOWN, 300, 50);
        touch(MotionEvent.ACTION_MOVE, 250, 52);
        touch(MotionEvent.ACTION_MOVE, 150, 56);
        assertTrue(strip.getScrollX() > 0);
        assertEquals(0, list.getTop());
    }

    private void touch(int action, float x, float y) {
        // Both times are 0. The event is recycled once dispatched.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        ptr.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Lets ms go by in steps of 10 ms, running what is due after each (ultra-ptr's scroller posts itself each step). */
    private static void frames(int ms) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < ms / 10; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            for (int j = 0; j < 5 && !looper.isIdle(); j++) {
                looper.runOneTask();
            }
        }
    }
}
