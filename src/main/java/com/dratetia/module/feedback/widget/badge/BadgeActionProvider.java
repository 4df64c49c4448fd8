/*
 * Supplies the action view for a badged menu item by inflating clfb_badge_provider; the
 * no-argument creation hook returns null, and onPerformDefaultAction returns true to report the
 * default action as handled.
 */
package com.dratetia.module.feedback.widget.badge;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;

import androidx.core.view.ActionProvider;

import com.dratetia.module.feedback.R;

public class BadgeActionProvider extends ActionProvider {

    private Context context;

    public BadgeActionProvider(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View onCreateActionView(MenuItem forItem) {
        return View.inflate(getContext(), R.layout.clfb_badge_provider, null);
    }

    @Override
    public View onCreateActionView() {
        return null;
    }

    @Override
    public boolean onPerformDefaultAction() {
        return true;
    }
}
