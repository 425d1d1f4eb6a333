/*
 * Fades views in or out over 200 ms with an alpha animation, switching their visibility at the
 * same moment.
 */
package com.drarilio.mobileextension.android.helpers.ui;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class AnimationUtil {

    public static void showAnimationAlpha(View view) {
        // Does nothing if the view is already visible, so repeat calls don't restart the fade.
        if (view.getVisibility() != View.VISIBLE) {
            Animation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
            alphaAnim.setDuration(200);
            view.startAnimation(alphaAnim);
            view.setVisibility(View.VISIBLE);
        }
    }

    public static void hideAnimationAlpha(View view) {
        // Only a visible view is faded; an INVISIBLE or GONE view is left unchanged.
        if (view.getVisibility() == View.VISIBLE) {
            Animation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
            alphaAnim.setDuration(200);
            view.startAnimation(alphaAnim);
            view.setVisibility(View.GONE);
        }
    }
}
