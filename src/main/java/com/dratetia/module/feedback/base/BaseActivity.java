/*
 * Base screen for the feedback module, built in a fixed order in onCreate: subclass arguments are
 * read, the parent activity is created, the subclass layout is set, then the tips dialog, the
 * toolbar back button and an optional local broadcast receiver are attached. Subclasses opt into
 * broadcasts through shouldRegister. Later lifecycle steps report to analytics, hide the keyboard
 * on pause, and release the dialog and receiver on destroy.
 */
package com.dratetia.module.feedback.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.branonex.analytics.Analytics;

import com.dratetia.libraries.clui.tips.dialog.TipsDialog;
import com.dratetia.libraries.clui.toolbar.ClToolbar;
import com.dratetia.module.feedback.R;
import com.dratetia.support.photomaster.PhotoMasterActivity;
import com.dratetia.support.photomaster.PhotoMasterRequest;

public abstract class BaseActivity extends PhotoMasterActivity {

    protected ClToolbar toolbar;

    protected LocalBroadcastManager localBroadcastManager;

    private IntentFilter filter = new IntentFilter();
    // 提示框
    protected TipsDialog tipHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and before any layout exists, so overrides may read the
        // intent and saved state but must not look up views.
        readArguments(savedInstanceState);

        super.onCreate(savedInstanceState);

        int layoutId = getLayoutId();
        // A layout id of 0 skips setContentView; the toolbar lookup below then finds nothing and
        // toolbar stays null.
        if (layoutId != 0) {
            setContentView(layoutId);
        }

        tipHelper = new TipsDialog(this);

        toolbar = findViewById(R.id.clfb_title_bar);
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Registered only when the subclass adds actions to the filter and returns true; the
        // default returns false, so no receiver is registered.
        if (shouldRegister(filter)) {
            localBroadcastManager.registerReceiver(receiver, filter);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setMiuiStatusBarDarkMode(getWindow(), true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onResume(this);
    }

    @Override
    protected void onPause() {
        // Done before super.onPause, while the focused view is still attached to the window.
        hideKeyboard();
        super.onPause();
        Analytics.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any exception from cancelling the dialog is swallowed so that the receiver below is
        // still unregistered.
        try {
            if (tipHelper != null) {
                tipHelper.cancel();
            }
        } catch (Exception ignored) {
        }

        if (localBroadcastManager != null) {
            // Runs whether or not shouldRegister returned true in onCreate.
            localBroadcastManager.unregisterReceiver(receiver);
        }
    }

    protected void readArguments(Bundle savedInstanceState) {
    }

    protected abstract int getLayoutId();

    @Override
    public void setTitle(CharSequence title) {
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    protected final boolean isFinishingOrDestroyed() {
        boolean finish = isFinishing();
        // Below API 17 isDestroyed is unavailable, so only isFinishing decides the result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            finish = isFinishing() || isDestroyed();
        }
        return finish;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    protected BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This action arrives only if the subclass added it to the filter in shouldRegister.
            if (TextUtils.equals(intent.getAction(), "receiver_finish_activity")) {
                finish();
            } else {
                handleBroadcast(intent);
            }
        }
    };

    protected void handleBroadcast(Intent intent) {
    }

    protected boolean shouldRegister(IntentFilter filter) {
        return false;
    }

    protected void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(view.getWindowToken(),
                            0);
        }
    }

    /**
     * Forwards to createRequest from PhotoMasterActivity.
     */
    public PhotoMasterRequest.Builder getPhotoOptions() {
        return createRequest();
    }

}
