/*
 * Stand-in for com.andrognito.pinlockview.PinLockView of the changed PinLockView library the app
 * was built with (no registry serves it; the published 2.1.0 lacks the nav key and the biometric
 * key). A number pad: digits 1-9 and 0, a delete key, and a nav key that shows either a text or the
 * biometric key. Only the members the app calls.
 */
package com.andrognito.pinlockview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

public class PinLockView extends GridLayout {

    /** Text of the delete key and of the biometric key. */
    public static final String DELETE_LABEL = "\u232B";
    public static final String BIOMETRIC_LABEL = "\u25C9";

    private final StringBuilder mPin = new StringBuilder();
    private int mPinLength = 4;
    private PinLockListener mListener;
    private IndicatorDots mIndicatorDots;
    private String mNavText = "";
    private boolean mShowBiometric = false;
    private TextView mNavKey;

    public PinLockView(Context context) {
        this(context, null);
    }

    public PinLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(3);
        for (int digit = 1; digit <= 9; digit++) {
            addKey(String.valueOf(digit), v -> onDigit(((TextView) v).getText().toString()));
        }
        mNavKey = addKey("", v -> {
            if (mListener != null) {
                mListener.onNavClicked();
            }
        });
        addKey("0", v -> onDigit("0"));
        addKey(DELETE_LABEL, v -> onDelete());
        updateNavKey();
    }

    public void attachIndicatorDots(IndicatorDots indicatorDots) {
        mIndicatorDots = indicatorDots;
        mIndicatorDots.updateDot(mPin.length());
    }

    public void setPinLength(int pinLength) {
        mPinLength = pinLength;
        resetPinLockView();
    }

    public int getPinLength() {
        return mPinLength;
    }

    public void setPinLockListener(PinLockListener listener) {
        mListener = listener;
    }

    public void resetPinLockView() {
        mPin.setLength(0);
        if (mIndicatorDots != null) {
            mIndicatorDots.updateDot(0);
        }
    }

    /** Text of the nav key; empty hides it. */
    public void setNavButton(String text) {
        mNavText = text == null ? "" : text;
        updateNavKey();
    }

    /** Shows the biometric key in the nav key's place. */
    public void showBiometric(boolean show) {
        mShowBiometric = show;
        updateNavKey();
    }

    private void updateNavKey() {
        String label = mShowBiometric ? BIOMETRIC_LABEL : mNavText;
        mNavKey.setText(label);
        mNavKey.setVisibility(label.isEmpty() ? INVISIBLE : VISIBLE);
    }

    private void onDigit(String digit) {
        if (mPin.length() >= mPinLength) {
            return;
        }
        mPin.append(digit);
        if (mIndicatorDots != null) {
            mIndicatorDots.updateDot(mPin.length());
        }
        if (mListener == null) {
            return;
        }
        mListener.onPinChange(mPin.length(), mPin.toString());
        if (mPin.length() == mPinLength) {
            mListener.onComplete(mPin.toString());
        }
    }

    private void onDelete() {
        if (mPin.length() == 0) {
            return;
        }
        mPin.deleteCharAt(mPin.length() - 1);
        if (mIndicatorDots != null) {
            mIndicatorDots.updateDot(mPin.length());
        }
        if (mListener != null) {
            if (mPin.length() == 0) {
                mListener.onEmpty();
            } else {
                mListener.onPinChange(mPin.length(), mPin.toString());
            }
        }
    }

    private TextView addKey(String label, View.OnClickListener listener) {
        TextView key = new TextView(getContext());
        key.setText(label);
        key.setGravity(Gravity.CENTER);
        key.setTextSize(24);
        key.setTextColor(Color.parseColor("#212121"));
        key.setMinimumWidth((int) (72 * getResources().getDisplayMetrics().density));
        key.setMinimumHeight((int) (64 * getResources().getDisplayMetrics().density));
        key.setOnClickListener(listener);
        addView(key);
        return key;
    }
}
