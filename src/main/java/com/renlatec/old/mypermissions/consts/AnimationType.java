/*
 * Names the animations for fragment replacement and activity transitions.
 */
package com.renlatec.old.mypermissions.consts;

public enum AnimationType {
    /**
     * Fragment replacements
     */
    SLIDE_TOP_DOWN
    , FADE

    /**
     * activity transitions
     */
    , OPEN
    , CLOSE
    , FLIP
    , LEFT_TRANSITION
}
