/*
 * Adds menu items whose action view is the badge layout from BadgeActionProvider, and shows or
 * hides the badge image inside that view.
 */
package com.dratetia.module.feedback.widget.badge;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.core.view.MenuItemCompat;

import com.dratetia.module.feedback.R;

public class BadgeMenuHelper {

    public static  MenuItem addBadgeItem(final Menu menu, Context context, int groupId, int itemId, int order, CharSequence title) {
        final MenuItem item = menu.add(groupId, itemId, order, title);
        BadgeActionProvider actionProvider = new BadgeActionProvider(context);
        MenuItemCompat.setActionProvider(item, actionProvider);
        // A custom action view takes the taps itself, so this listener forwards them through
        // performIdentifierAction, letting the item's normal selection handling run.
        MenuItemCompat.getActionView(item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.performIdentifierAction(item.getItemId(), 0);
            }
        });
        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
        return item;
    }

    /**
     * Works only on items made by addBadgeItem, because it needs an action view that contains
     * fb_badge_record_iv; hiding uses GONE, so the badge gives up its space.
     */
    public static  void setBadgeVisible(MenuItem menuItem, boolean visible) {
        View view = MenuItemCompat.getActionView(menuItem);
        ImageView badge = view.findViewById(R.id.fb_badge_record_iv);
        if (visible) {
            badge.setVisibility(View.VISIBLE);
        } else {
            badge.setVisibility(View.GONE);
        }
    }
}
