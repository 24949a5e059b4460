package com.renlatec.common.ui.views.numberpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * The number wheel of RenlaTecNumberPickerLayout. Its arrows move the value by whole steps.
 */
public class RenlaTecNumberPicker extends NumberPicker {

    public RenlaTecNumberPicker(Context context) {
        super(context);
    }

    public RenlaTecNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RenlaTecNumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Moves the value by {@code steps}: up the range when {@code increment}, down otherwise. The
     * value stops at the ends of the range, or wraps around them when the wheel wraps.
     */
    public void smoothScroll(boolean increment, int steps) {
        int min = getMinValue();
        int max = getMaxValue();
        int value = getValue() + (increment ? steps : -steps);
        if (getWrapSelectorWheel()) {
            int size = max - min + 1;
            value = min + Math.floorMod(value - min, size);
        } else {
            value = Math.max(min, Math.min(max, value));
        }
        setValue(value);
    }
}
