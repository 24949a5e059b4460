/*
 * Lets a ProgressAnimator drive a standard ProgressBar through the Progressable callback. The
 * callback's bar index chooses whether the primary or the secondary progress is set.
 */
package com.renlatec.old.mypermissions.v4.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.renlatec.old.mypermissions.utils.ProgressAnimator;

public class V4_ProgressBar extends ProgressBar implements ProgressAnimator.Progressable {


    public V4_ProgressBar(Context context) {
        super(context);
    }

    public V4_ProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public V4_ProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public V4_ProgressBar(Context context, AttributeSet attrs, int defStyleAttributes, int defStyleResource) {
        super(context, attrs, defStyleAttributes, defStyleResource);
    }

    @Override
    public void setProgress(int bar, int progress, int max) {
        // Bar 1 sets primary progress, bar 2 sets secondary progress, and any other index is
        // ignored. The value is applied against this bar's own max.
        switch (bar) {
            // main bar
            case 1:
                setProgress(progress);
                break;

            // secondary bar
            case 2:
                setSecondaryProgress(progress);
                break;
        }
    }
}
