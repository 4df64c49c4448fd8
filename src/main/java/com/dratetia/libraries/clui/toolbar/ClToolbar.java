package com.dratetia.libraries.clui.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

/**
 * The screens' title bar: a Toolbar that can also show a centred title and switch its menu items.
 */
public class ClToolbar extends Toolbar {

    private TextView middleTitle;

    public ClToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the title in the middle of the bar.
     */
    public void setMiddleTitle(CharSequence title) {
        // Created on the first call and reused after that, so only one middle title is ever added.
        if (middleTitle == null) {
            middleTitle = new TextView(getContext());
            middleTitle.setSingleLine();
            addView(middleTitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        middleTitle.setText(title);
    }

    /**
     * Shows or hides the menu item with this id.
     */
    public void setMenuItemVisible(int id, boolean visible) {
        // The id must be in the menu; findItem returns null otherwise.
        getMenu().findItem(id).setVisible(visible);
    }
}
