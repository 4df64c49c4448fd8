/*
 * Shows an agreement dialog whose link clicks and button clicks are all forwarded to a
 * StartPageListener. Accepting writes the int 1 under key "user" in the private "user_arg"
 * preferences, then dismisses the dialog and calls onAgreed. Cancelling calls onFinishRequested
 * without dismissing. setListener must be called before the user can click, because every handler
 * calls the listener directly.
 */
package com.tormeren.lajibranch.helper;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tormeren.lajibranch.R;

public class PrivacyDialog extends Dialog {

    TextView okButton;
    TextView cancelButton;
    TextView userLink;
    TextView privacyLink;
    StartPageListener listener;
    Context context;

    public PrivacyDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views exist only after setContentView in onCreate, so the button fields stay null
        // until the dialog is first shown.
        setContentView(R.layout.dialog_privacy);
        okButton = findViewById(R.id.tv_ok);
        cancelButton = findViewById(R.id.tv_cancel);
        userLink = findViewById(R.id.tv_user);
        privacyLink = findViewById(R.id.tv_privacy);
        privacyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address is passed unchanged; the listener decides how to open it.
                listener.openUrl("https://shortlink.example/N3TFxWTU");
            }
        });

        userLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.openUrl("https://shortlink.example/AtpFxWTf");
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences pref = context.getSharedPreferences("user_arg", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt("user", 1);
                // commit writes synchronously, so the flag is already stored when onAgreed runs.
                editor.commit();

                dismiss();
                listener.onAgreed();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays visible; closing it or finishing the screen is left to the
                // listener.
                listener.onFinishRequested();
            }
        });

    }

    public void setListener(StartPageListener listener) {
        this.listener = listener;
    }
}
