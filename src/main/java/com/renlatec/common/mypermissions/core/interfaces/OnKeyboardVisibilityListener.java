package com.renlatec.common.mypermissions.core.interfaces;

/**
 * A callback for software keyboard visibility events.
 *
 */
public interface OnKeyboardVisibilityListener {

    /**
     * Called upon keyboard "going up" or "going down" events.
     * @param isVisible
     *   true for keyboard "up" events, false for keyboard "down" events
     */
    void onKeyboardVisibilityChanged(boolean isVisible);
}
