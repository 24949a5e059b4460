/*
 * Builds an indefinite Snackbar with custom colors, one action button and three ways to close it:
 * the action, the framework's horizontal swipe-to-dismiss behavior, and a touch listener reacting
 * to vertical swipes. The snackbar is returned unshown, so the caller must call show(). Pressing
 * the action runs buttonClickCallback and then, through the action dismiss event,
 * dismissedCallback as well.
 */
package com.renlatec.common.ui.util;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.material.R;
import com.google.android.material.behavior.SwipeDismissBehavior;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

public class SnackbarUtils {

    public static Snackbar createSwipeableSnackbar(@NonNull final View contentView,
            @NonNull final CharSequence message, @ColorRes final int bgColorId,
            @NonNull final CharSequence buttonTxt, @ColorRes final int textColorId,
            @NonNull final Runnable buttonClickCallback,
            @NonNull final Runnable dismissedCallback) {
        final Context context = contentView.getContext();
        // LENGTH_INDEFINITE keeps it on screen until a user action or an explicit dismiss closes
        // it.
        final Snackbar snackbar = Snackbar.make(contentView, message, Snackbar.LENGTH_INDEFINITE);
        // set Background color
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(context, bgColorId));
        // set message color
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        // The message view is looked up by the Material library's id; if it is absent, only the
        // background and action colors are applied.
        if (textView != null) {
            textView.setTextColor(ContextCompat.getColor(context, textColorId));
        }
        snackbar.setAction(buttonTxt, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonClickCallback.run();
            }
        });
        snackbar.setActionTextColor(ContextCompat.getColor(context, textColorId));
        snackbar.addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {
            @Override
            public void onDismissed(Snackbar transientBottomBar, int event) {
                super.onDismissed(transientBottomBar, event);
                // Only swipe and action dismissals run dismissedCallback; timeouts, replacement by
                // another snackbar and programmatic dismiss() calls do not.
                if (event == Snackbar.Callback.DISMISS_EVENT_SWIPE
                        || event == Snackbar.Callback.DISMISS_EVENT_ACTION) {
                    dismissedCallback.run();
                }
            }
        });
        // Swipe functionality
        snackbar.getView().setOnTouchListener(new OnSwipeTouchListener(context) {
            @Override
            public void onSwipeDown() {
                // dismiss() here reports DISMISS_EVENT_MANUAL, which the callback above ignores,
                // so dismissedCallback is run directly and only once for this swipe; the isShown
                // check skips swipes on a snackbar no longer shown.
                if (snackbar.isShown()) {
                    snackbar.dismiss();
                    dismissedCallback.run();
                }
                super.onSwipeDown();
            }

            @Override
            public void onSwipeUp() {
                if (snackbar.isShown()) {
                    snackbar.dismiss();
                    dismissedCallback.run();
                }
                super.onSwipeUp();
            }
        });

        // A behavior already set is reused, otherwise a new one is made; allowing any swipe
        // direction lets the framework dismiss it to either side, reporting DISMISS_EVENT_SWIPE.
        BaseTransientBottomBar.Behavior behavior = snackbar.getBehavior();
        if (behavior == null) {
            behavior = new BaseTransientBottomBar.Behavior();
        }
        behavior.setSwipeDirection(SwipeDismissBehavior.SWIPE_DIRECTION_ANY);
        snackbar.setBehavior(behavior);
        return snackbar;
    }

    private static class DisableSwipeBehavior extends SwipeDismissBehavior<Snackbar.SnackbarLayout> {
        @Override
        public boolean canSwipeDismissView(View view) {
            return false;
        }
    }
}
