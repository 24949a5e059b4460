/*
 * Slides a view horizontally by animating translationX over 500 ms with accelerate-decelerate
 * easing, and picks the off-screen side from the layout direction. slideInMenu moves the view from
 * off-screen to its resting place. slideOutMenu moves it back off-screen and then finishes the
 * activity.
 */
package com.renlatec.common.util;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.appcompat.app.AppCompatActivity;

import com.renlatec.common.ui.util.RtlUtils;

public class AnimationUtils {
    public static void slideInMenu(final AppCompatActivity activity, int width, View animatedView) {
        // For a width of 300, left-to-right layouts start at -300 (left of the view's place),
        // while right-to-left layouts start at +300.
        int fromValue = RtlUtils.isRtl(activity) ? width : -width;
        int toValue = 0;

        ObjectAnimator animation = ObjectAnimator.ofFloat(animatedView, "translationX", fromValue, toValue).setDuration(500);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.start();
    }

    public static void slideOutMenu(final AppCompatActivity activity, int width, View animatedView) {
        int fromValue = 0;
        int toValue = RtlUtils.isRtl(activity) ? width : -width;

        ObjectAnimator animation = ObjectAnimator.ofFloat(animatedView, "translationX", fromValue, toValue).setDuration(500);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // An Android Animator also calls onAnimationEnd after onAnimationCancel, so the
                // activity finishes even when the slide-out is cancelled.
                activity.finish();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animation.start();
    }
}
