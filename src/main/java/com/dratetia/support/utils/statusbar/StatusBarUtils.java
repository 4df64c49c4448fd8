package com.dratetia.support.utils.statusbar;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Description: 状态栏颜色、透明与图标明暗
 */
public class StatusBarUtils {

    public static void setStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        // The status bar colour only shows while the window draws the system bar backgrounds.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /**
     * Lays the content out under the status bar when translucent.
     */
    public static void setTranslucentStatusBar(Activity activity, boolean translucent) {
        View decor = activity.getWindow().getDecorView();
        // Turning translucency off clears only these two flags and keeps the decor's other
        // visibility flags.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        int visibility = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(translucent ? visibility | flags : visibility & ~flags);
    }

    /**
     * A light status bar has dark icons and text.
     */
    public static void setLightStatusBar(Activity activity, boolean light) {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23, so older versions are left
        // unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int visibility = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(light ? visibility | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : visibility & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * The status bar height in pixels from the platform's dimen. It is 0 when the platform has
     * none.
     */
    public static int getHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
