/*
 * Builds a collapsible section in code from two layout resources named in XML attributes, adding
 * the header and then the content to a vertical stack. The header's click listener is the only
 * toggle, and it chooses show or hide from the content's current visibility.
 */
package com.drarilio.mobileextension.android.ui.settings.helpers;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.drarilio.mobileextension.android.R;
import com.drarilio.mobileextension.android.helpers.ui.AnimationUtil;

/**
 * A header row with a content block under it, both inflated from the layouts given in XML
 * (el_headerLayout, el_contentLayout). The content starts hidden; a tap on the header shows or
 * hides it.
 */
public class ExpandableLayout extends LinearLayout {

    private View headerLayout;
    private View contentLayout;

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandableLayout);
        int headerId = a.getResourceId(R.styleable.ExpandableLayout_el_headerLayout, 0);
        int contentId = a.getResourceId(R.styleable.ExpandableLayout_el_contentLayout, 0);
        // The typed array must be recycled once the ids are read.
        a.recycle();

        // Both are inflated here, so the content views already exist when the activity binds
        // them after setContentView.
        LayoutInflater inflater = LayoutInflater.from(context);
        headerLayout = inflater.inflate(headerId, this, false);
        contentLayout = inflater.inflate(contentId, this, false);
        addView(headerLayout);
        addView(contentLayout);
        // Hidden with GONE, so the collapsed section takes no space.
        contentLayout.setVisibility(GONE);

        headerLayout.setOnClickListener(v -> {
            // The next tap's direction depends on the visibility the animation helpers leave
            // behind.
            if (contentLayout.getVisibility() == VISIBLE) {
                AnimationUtil.hideAnimationAlpha(contentLayout);
            } else {
                AnimationUtil.showAnimationAlpha(contentLayout);
            }
        });
    }

    /**
     * A view holds only one click listener, so setting another on the returned header replaces the
     * toggle.
     */
    public View getHeaderLayout() {
        return headerLayout;
    }
}
