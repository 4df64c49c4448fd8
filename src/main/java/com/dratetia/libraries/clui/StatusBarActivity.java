package com.dratetia.libraries.clui;

import android.os.Build;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.reflect.Method;

/**
 * Base activity of the library screens, with control of the status bar icons.
 */
public class StatusBarActivity extends AppCompatActivity {

    /**
     * Dark status bar icons (for a light status bar) when darkmode is true: MIUI's own window flag
     * where the ROM has it, and the platform flag from API 23.
     */
    public void setMiuiStatusBarDarkMode(Window window, boolean darkmode) {
        // Any reflection failure (class, field or method absent) leaves the window untouched and
        // falls through to the platform flag.
        try {
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            // A static field, so the object passed to getInt is ignored.
            int darkModeFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams);
            Method setExtraFlags = window.getClass().getMethod("setExtraFlags", int.class, int.class);
            setExtraFlags.invoke(window, darkmode ? darkModeFlag : 0, darkModeFlag);
        } catch (Exception ignored) {
            // not MIUI
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            int visibility = decor.getSystemUiVisibility();
            // Only the light-status-bar bit changes; other visibility flags are kept.
            decor.setSystemUiVisibility(darkmode ? visibility | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : visibility & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
