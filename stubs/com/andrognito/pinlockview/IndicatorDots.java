/*
 * Stand-in for com.andrognito.pinlockview.IndicatorDots of the changed PinLockView library the app
 * was built with (no registry serves it). A row of dots, one per PIN digit, filled as digits are
 * typed. Only the members the app calls.
 */
package com.andrognito.pinlockview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class IndicatorDots extends LinearLayout {

    /** Indicator types: fixed dots, or dots that appear as digits are typed. */
    public static final int FIXED = 0;
    public static final int FILL_WITH_ANIMATION = 2;

    private static final int COLOR_EMPTY = Color.parseColor("#BDBDBD");
    private static final int COLOR_FILLED = Color.parseColor("#1E88E5");

    private int mPinLength = 4;
    private int mIndicatorType = FIXED;
    private int mFilled = 0;

    public IndicatorDots(Context context) {
        this(context, null);
    }

    public IndicatorDots(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        build();
    }

    public void setPinLength(int pinLength) {
        mPinLength = pinLength;
        build();
    }

    public int getPinLength() {
        return mPinLength;
    }

    public void setIndicatorType(int type) {
        mIndicatorType = type;
        build();
    }

    /** Number of filled dots. */
    public int getFilledCount() {
        return mFilled;
    }

    void updateDot(int length) {
        mFilled = length;
        for (int i = 0; i < getChildCount(); i++) {
            View dot = getChildAt(i);
            boolean filled = i < length;
            ((GradientDrawable) dot.getBackground()).setColor(filled ? COLOR_FILLED : COLOR_EMPTY);
            if (mIndicatorType != FIXED) {
                dot.setVisibility(filled ? VISIBLE : GONE);
            }
        }
    }

    private void build() {
        removeAllViews();
        int size = (int) (14 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < mPinLength; i++) {
            View dot = new View(getContext());
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            dot.setBackground(circle);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            addView(dot, params);
        }
        updateDot(mFilled);
    }
}
