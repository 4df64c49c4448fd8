/*
 * Base screen that fixes the setup order in onCreate: initBeforeLayout, then the layout from
 * getLayoutId, then the toolbar lookup, then initViews. A toolbar with the clpm_title_bar id gets
 * a navigation click that finishes the activity, and it receives setTitle calls.
 */
package com.dratetia.support.photomaster.ui;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.RestrictTo;

import com.dratetia.libraries.clui.StatusBarActivity;
import com.dratetia.libraries.clui.toolbar.ClToolbar;
import com.dratetia.support.photomaster.R;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public abstract class BaseActivity extends StatusBarActivity implements View.OnClickListener {

    protected ClToolbar toolbar;

    protected abstract int getLayoutId();

    protected abstract void initViews();

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBeforeLayout();
        int layoutID = getLayoutId();
        // A layout id of 0 skips setContentView; the toolbar lookup then finds a view only if
        // content was set in initBeforeLayout.
        if (layoutID != 0) {
            setContentView(layoutID);
        }
        toolbar = findViewById(R.id.clpm_title_bar);
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    finish();
                }
            });
        }
        initViews();
    }

    @SuppressWarnings("unused")
    protected void initBeforeLayout() {

    }

    @Override public void onClick(View v) {
    }

    public void showKeyBoard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Without a toolbar the title is dropped, because the platform setTitle is not called.
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    public final boolean isFinishedOrDestroyed() {
        boolean isFinishedOrDestroyed = isFinishing();
        // isDestroyed exists only from API 17, so older versions report just isFinishing.
        if (Build.VERSION.SDK_INT >= 17) {
            isFinishedOrDestroyed |= isDestroyed();
        }
        return isFinishedOrDestroyed;
    }
}
