/*
 * Infers soft keyboard visibility from height changes of a content view: a global layout listener
 * compares each new height with the previous one and reports shrinking as shown and growing as
 * hidden.
 */
package com.renlatec.common.ui.util;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Helper class for native type keyboard visibility observing - detects if the soft keyboard is
 * visible or not.
 */
public class KeyboardVisiblityHelper {

    public static void setKeyboardVisibilityListener(View contentView,
            KeyboardVisibilityListener keyboardVisibilityListener) {
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    // Starts at zero, so the first layout only records the height and reports
                    // nothing.
                    private int mPreviousHeight;

                    @Override
                    public void onGlobalLayout() {
                        int newHeight = contentView.getHeight();
                        if (mPreviousHeight != 0) {
                            // For example, 1800 to 1100 reports visible, 1100 back to 1800 reports
                            // hidden, and an equal height reports nothing.
                            if (mPreviousHeight > newHeight) {
                                keyboardVisibilityListener.onKeyboardVisibilityChanged(true);
                            } else if (mPreviousHeight < newHeight) {
                                keyboardVisibilityListener.onKeyboardVisibilityChanged(false);
                            }
                        }
                        mPreviousHeight = newHeight;
                    }
                });
    }

    public interface KeyboardVisibilityListener {
        void onKeyboardVisibilityChanged(boolean keyboardVisible);
    }
}
