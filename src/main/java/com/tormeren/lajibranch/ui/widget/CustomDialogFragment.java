package com.tormeren.lajibranch.ui.widget;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tormeren.lajibranch.R;

/**
 * 自定义对话框
 */

public class CustomDialogFragment extends DialogFragment implements View.OnClickListener {

    protected View rootView;
    protected TextView titleView;
    protected TextView contentView;
    protected TextView detailView;
    protected Button confirmButton;
    protected Button cancelButton;
    private DialogInterface.OnClickListener confirmListener;
    private DialogInterface.OnClickListener cancelListener;
    private int dialogWidthDp = 60;
    private boolean cancelHidden = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.custom_dialog_style);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_custom_layout, container, false);
        titleView = rootView.findViewById(R.id.textview_title);
        contentView = rootView.findViewById(R.id.textview_content);
        detailView = rootView.findViewById(R.id.textview_detail);
        confirmButton = rootView.findViewById(R.id.button_confirm);
        confirmButton.setOnClickListener(this);
        cancelButton = rootView.findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setCancelable(false);
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (!TextUtils.isEmpty(arguments.getString("title"))) {
                try {
                    String titleColor = arguments.getString("titleColor");
                    if (!TextUtils.isEmpty(titleColor)) {
                        titleView.setTextColor(Color.parseColor(titleColor));
                    }
                } catch (Exception ignored) {
                }

                try {
                    float titleFontSize = arguments.getFloat("titleFontSize");
                    if (titleFontSize != 0) {
                        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleFontSize);
                    }
                } catch (Exception ignored) {
                }
                titleView.setText(arguments.getString("title"));
            } else {
                titleView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(arguments.getString("content"))) {
                try {
                    String contentColor = arguments.getString("contentColor");
                    if (!TextUtils.isEmpty(contentColor)) {
                        contentView.setTextColor(Color.parseColor(contentColor));
                    }
                } catch (Exception ignored) {
                }
                try {
                    float contentFontSize = arguments.getFloat("contentFontSize");
                    if (contentFontSize != 0) {
                        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, contentFontSize);
                    }
                } catch (Exception ignored) {
                }

                String content = arguments.getString("content");
                try {
                    int contentGravity = arguments.getInt("contentGravity", 0);
                    if (contentGravity == 0) {
                        if (content.length() > 16) {
                            contentView.setGravity(Gravity.CENTER_VERTICAL);
                        } else {
                            contentView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                        }
                    } else {
                        contentView.setGravity(contentGravity);
                    }
                } catch (Exception ignored) {
                }
                contentView.setText(Html.fromHtml(content));
            }
            if (!TextUtils.isEmpty(arguments.getString("detail"))) {
                detailView.setVisibility(View.VISIBLE);
                try {
                    String detailColor = arguments.getString("detailColor");
                    if (!TextUtils.isEmpty(detailColor)) {
                        detailView.setTextColor(Color.parseColor(detailColor));
                    }
                } catch (Exception ignored) {
                }
                try {
                    float detailFontSize = arguments.getFloat("detailFontSize");
                    if (detailFontSize != 0) {
                        detailView.setTextSize(TypedValue.COMPLEX_UNIT_SP, detailFontSize);
                    }
                } catch (Exception ignored) {
                }
                try {
                    int detailGravity = arguments.getInt("detailGravity");
                    if (detailGravity != 0) {
                        detailView.setGravity(detailGravity);
                    }
                } catch (Exception ignored) {
                }
                String detail = arguments.getString("detail");
                detailView.setText(Html.fromHtml(detail));
            }
            if (!TextUtils.isEmpty(arguments.getString("buttonConfirmText"))) {
                confirmButton.setText(arguments.getString("buttonConfirmText"));
            }
            if (arguments.getInt("buttonConfirmBackground", 0) != 0) {
                confirmButton.setBackgroundResource(arguments.getInt("buttonConfirmBackground", 0));
            }
            if (arguments.getInt("buttonCancelBackground", 0) != 0) {
                cancelButton.setBackgroundResource(arguments.getInt("buttonCancelBackground", 0));
            }
            if (!TextUtils.isEmpty(arguments.getString("buttonCancelText"))) {
                cancelButton.setText(arguments.getString("buttonCancelText"));
            }
            if (cancelHidden) {
                cancelButton.setVisibility(View.GONE);
            }
        }
    }

    public void setConfirmClickListener(DialogInterface.OnClickListener confirmClickListener) {
        confirmListener = confirmClickListener;
    }

    public void setCancelClickListener(DialogInterface.OnClickListener cancelClickListener) {
        this.cancelListener = cancelClickListener;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            WindowManager.LayoutParams p = getDialog().getWindow().getAttributes();
            p.width = (int) (dm.widthPixels - dialogWidthDp * dm.density);
            p.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
            getDialog().getWindow().setAttributes(p);
        }
    }

    @Override
    public void onClick(View v) {
        dismissAllowingStateLoss();
        switch (v.getId()) {
            case R.id.button_cancel:
                if (cancelListener != null) {
                    cancelListener.onClick(getDialog(), DialogInterface.BUTTON_NEGATIVE);
                }
                break;
            case R.id.button_confirm:
                if (confirmListener != null) {
                    confirmListener.onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
                }
                break;
        }
    }

    public void show(FragmentManager fragmentManager) {
        FragmentTransaction ftran = fragmentManager.beginTransaction();
        {
            Fragment prev = fragmentManager.findFragmentByTag("customDialogFragment");
            if (prev != null) {
                ftran.remove(prev);
            }
        }
        if (isAdded()) {
            ftran.show(this);
        } else {
            ftran.add(this, "customDialogFragment");
        }
        ftran.commitAllowingStateLoss();
    }

    public static class Builder {
        private Bundle arguments = new Bundle();

        public Builder setContent(String content) {
            arguments.putString("content", content);
            return this;
        }

        public Builder setContentFontSize(float fontSize) {
            arguments.putFloat("contentFontSize", fontSize);
            return this;
        }

        public Builder setContentGravity(int gravity) {
            arguments.putInt("contentGravity", gravity);
            return this;
        }

        public Builder setConfirmText(String confirmText) {
            arguments.putString("buttonConfirmText", confirmText);
            return this;
        }

        public Builder setConfirmBackground(@DrawableRes int resId) {
            arguments.putInt("buttonConfirmBackground", resId);
            return this;
        }

        public Builder setCancelText(String cancelText) {
            arguments.putString("buttonCancelText", cancelText);
            return this;
        }

        public CustomDialogFragment build() {
            CustomDialogFragment dialog = new CustomDialogFragment();
            dialog.setArguments(arguments);
            return dialog;
        }
    }
}
