/*
 * SwitchCompat themed with RenlaTecSwitchStyle that can add a custom special-mode drawable state.
 * setSpecialMode updates the flag and asks for a drawable state rebuild, which calls
 * onCreateDrawableState to merge the extra state in.
 */
package com.renlatec.common.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.SwitchCompat;

import com.renlatec.common.R;

public class RenlaTecSwitchView extends SwitchCompat {

    /**
     * Array form required by mergeDrawableStates, holding the one custom state attribute.
     */
    private static final int[] STATE_SPECIAL_MODE = {R.attr.state_special_mode};

    private boolean mSpecialMode = false;

    public RenlaTecSwitchView(Context context) {
        this(context, null);
    }

    public RenlaTecSwitchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RenlaTecSwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        // Wraps the context in RenlaTecSwitchStyle before the superclass reads attributes, so the
        // style applies to every constructor path.
        super(getStyledContext(context), attrs, defStyleAttr);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        if (mSpecialMode) {
            // Asking for one extra slot leaves room to merge the single special-mode state into
            // the array.
            final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
            mergeDrawableStates(drawableState, STATE_SPECIAL_MODE);
            return drawableState;
        } else {
            return super.onCreateDrawableState(extraSpace);
        }
    }

    public void setSpecialMode(boolean mode) {
        // Skips the drawable refresh when the mode is unchanged.
        if (this.mSpecialMode != mode) {
            this.mSpecialMode = mode;
            refreshDrawableState();
        }
    }

    private static Context getStyledContext(Context context) {
        return new ContextThemeWrapper(context,
                R.style.RenlaTecSwitchStyle);
    }
}
