/*
 * Compound view that wraps an inflated layout holding a loading indicator and a page alert. It
 * starts with the indicator shown and the alert hidden. showAlert swaps one for the other, and
 * hideAll hides both.
 */
package com.dratetia.libraries.clui.tips;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dratetia.libraries.clui.R;

public class LoadingDataTipsView extends LinearLayout {

    private View contentView;
    private View loadingView;
    private PageAlertView alertView;

    public LoadingDataTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LoadingDataTipsView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        // Inflated without a parent, so addView gives it this LinearLayout's default layout params
        // rather than the root params from the layout file.
        contentView = LayoutInflater.from(context).inflate(R.layout.clui_widget_loading_data_tip, null);
        alertView = contentView.findViewById(R.id.alert_layout);
        loadingView = contentView.findViewById(R.id.clui_loading_view);

        alertView.setVisibility(GONE);
        addView(contentView);
    }

    public void showAlert(String alert) {
        // The alert is made non-clickable each time it is shown.
        alertView.setClickable(false);
        loadingView.setVisibility(GONE);
        alertView.setVisibility(VISIBLE);
        alertView.show(alert, 0);
    }

    public void hideAll() {
        loadingView.setVisibility(GONE);
        alertView.setVisibility(GONE);
    }

}
