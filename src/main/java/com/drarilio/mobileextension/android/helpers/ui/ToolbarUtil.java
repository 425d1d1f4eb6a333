/*
 * Sets the activity's R.id.toolbar as its action bar, makes its navigation button call
 * onBackPressed, shows the up arrow and applies an optional title.
 */
package com.drarilio.mobileextension.android.helpers.ui;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.drarilio.mobileextension.android.R;

public class ToolbarUtil {

    public static void init(AppCompatActivity activity) {
        init(activity, null);
    }

    public static void init(AppCompatActivity activity, String title) {
        // The layout must contain R.id.toolbar; otherwise toolbar is null and setting its listener
        // throws.
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        activity.setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> activity.onBackPressed());

        ActionBar actionBar = activity.getSupportActionBar();

        if (actionBar == null) return;

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        // A null title, as the one-argument init passes, leaves the current title in place.
        if (title != null) {
            actionBar.setTitle(title);
        }

    }
}
