/*
 * Dialog that shows either a loading view or a failure icon with text. Showing and dismissing go
 * through a handler, so they run later on the dialog's thread and are skipped once the host
 * activity is finishing. showLoading and showFailure update the views and then queue a show.
 * showFailure also queues a dismiss one second later, which a following showLoading cancels. The
 * theme supplies the icons and the loading layout.
 */
package com.dratetia.libraries.clui.tips.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratetia.libraries.clui.R;

/**
 * 提示弹层，可展示加载中和失败状态
 * <p>
 * 可控展示文本
 */
public class TipsDialog extends Dialog {
    private View normalLayout;
    private ImageView tipsImage;
    private TextView tipsText;
    private TextView loadingText;
    private Context context;
    private Callback callback;
    private View loadingView;
    private int successIcon, failIcon;
    /**
     * Message codes: 1 dismisses, 2 dismisses and then calls the callback, and 3 shows the dialog
     * if it is not already showing. The handler uses the looper of the thread that builds the
     * dialog.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean activityFinish = false;
            // Only an Activity context can report that it is finishing; any other context lets
            // every message act.
            if (context != null && context instanceof Activity) {
                activityFinish = ((Activity) context).isFinishing();
            }

            switch (msg.what) {
                case 1:
                    if (context != null && !activityFinish) {
                        try {
                            dismiss();
                        } catch (Exception ignored) {
                        }
                    }
                    break;
                case 2:
                    boolean dismissed = false;
                    if (context != null && !activityFinish) {
                        try {
                            dismiss();
                        } catch (Exception ignored) {
                        }
                        // Set even when dismiss threw, so the callback follows every attempted
                        // dismiss.
                        dismissed = true;
                    }
                    if (dismissed && callback != null) {
                        callback.onDismiss();
                    }
                    break;
                case 3:
                    if (context != null && !activityFinish) {
                        try {

                            // Guards against repeated show messages, as when showLoading is
                            // followed by showFailure.
                            if (!isShowing()) {
                                show();
                            }
                        } catch (Exception ignored) {
                        }
                    }
                    break;
            }
            return true;
        }
    });

    public TipsDialog(Context context) {
        this(context, R.style.clui_dialogTipsTheme);
    }

    public TipsDialog(Context context, int themeResId) {
        super(context, themeResId);
        TypedArray s = getContext().obtainStyledAttributes(null, R.styleable.ClDialog, R.attr.clDialogStyle, themeResId);
        successIcon = s.getResourceId(R.styleable.ClDialog_clDialogSuccess, R.drawable.clui_tips_dialog_success_icon);
        failIcon = s.getResourceId(R.styleable.ClDialog_clDialogFail, R.drawable.clui_tips_dialog_fail_icon);
        // Must be inflated before initViews, which adds this view to the loading container.
        loadingView = View.inflate(context, s.getResourceId(R.styleable.ClDialog_clDialogLoading, R.layout.clui_loading_view), null);
        s.recycle();
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.clui_tips_dialog);
        normalLayout = this.findViewById(R.id.clui_normal_layout);
        tipsImage = this.findViewById(R.id.clui_tips_img);
        tipsText = this.findViewById(R.id.clui_tips_img_text);
        loadingText = findViewById(R.id.clui_loading_tips_tv);

        // The handler treats a null context as not ready, so the field is assigned once the views
        // are built.
        context = getContext();
        ViewGroup loadingContainer = findViewById(R.id.clui_loading_layout);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        // Index 0 places the themed loading view before the children the layout already declares.
        loadingContainer.addView(loadingView, 0, layoutParams);
    }

    public void showLoading(String loadText) {
        normalLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(loadText)) {
            loadingText.setVisibility(View.GONE);
        } else {
            loadingText.setText(loadText);
            loadingText.setVisibility(View.VISIBLE);
        }
        // A failure's pending dismiss must not close the loading. Showing is posted, not
        // immediate, so it runs after the views are updated.
        handler.removeMessages(1);
        handler.sendEmptyMessage(3);
    }

    public void showFailure() {
        // Queued before the view changes, but when called on the dialog's thread it is handled
        // only after this method returns.
        handler.sendEmptyMessage(3);

        loadingView.setVisibility(View.GONE);
        loadingText.setVisibility(View.GONE);
        normalLayout.setVisibility(View.VISIBLE);
        tipsText.setText("网络不给力");
        tipsImage.setImageResource(failIcon);

        dismissLater();
    }

    public void dismissLater() {
        // Each call queues its own dismiss; only showLoading or cancel removes them.
        handler.sendEmptyMessageDelayed(1, 1000);
    }

    @Override
    public void cancel() {
        // Clearing every pending message stops a queued show from reopening the dialog after
        // cancel.
        this.handler.removeCallbacksAndMessages(null);
        try {
            super.cancel();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception ignored) {
        }
    }

    public interface Callback {
        void onDismiss();
    }
}
