package com.tormeren.lajibranch.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.tormeren.lajibranch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomDialogFragmentTest {
    /**
     * JUnit makes a new instance per test, so each test gets its own activity and its own clicked
     * value.
     */
    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    /**
     * One-element array so the listener lambdas can record the button code they receive.
     */
    private final int[] clicked = {0};

    @Test
    public void confirmCallsBackAndCloses() {
        CustomDialogFragment fragment = show(new CustomDialogFragment.Builder().setContent("已切换到上海").setConfirmText("知道了"));
        Dialog dialog = fragment.getDialog();
        // With no title set, the title view is hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.textview_title).getVisibility());
        TextView content = dialog.findViewById(R.id.textview_content);
        assertEquals("已切换到上海", content.getText().toString());
        assertEquals(Gravity.CENTER, content.getGravity());
        assertEquals("知道了", ((TextView) dialog.findViewById(R.id.button_confirm)).getText().toString());
        // The cancel button reads 取消 when the builder sets no cancel text.
        assertEquals("取消", ((TextView) dialog.findViewById(R.id.button_cancel)).getText().toString());

        dialog.findViewById(R.id.button_confirm).performClick();
        // The dismissal only completes once the main looper runs, so isAdded is read after idling
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DialogInterface.BUTTON_POSITIVE, clicked[0]);
        assertFalse(fragment.isAdded());
    }

    @Test
    public void cancelCallsBackAndLongContentStartsAtTheLeft() {
        String longText = "当前城市暂不支持垃圾分类查询，是否切换到其他城市？";
        CustomDialogFragment fragment = show(new CustomDialogFragment.Builder().setContent(longText));
        TextView content = fragment.getDialog().findViewById(R.id.textview_content);
        // This long content is aligned to the start, while the short one in the other test is
        // centred.
        assertEquals(Gravity.START | Gravity.CENTER_VERTICAL, content.getGravity());

        fragment.getDialog().findViewById(R.id.button_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DialogInterface.BUTTON_NEGATIVE, clicked[0]);
        assertFalse(fragment.isAdded());
    }

    /**
     * Builds the fragment, routes both buttons into clicked and shows it. The looper is idled so
     * the dialog exists before the caller uses getDialog.
     */
    private CustomDialogFragment show(CustomDialogFragment.Builder builder) {
        CustomDialogFragment fragment = builder.build();
        fragment.setConfirmClickListener((dialog, which) -> clicked[0] = which);
        fragment.setCancelClickListener((dialog, which) -> clicked[0] = which);
        fragment.show(activity.getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }
}
