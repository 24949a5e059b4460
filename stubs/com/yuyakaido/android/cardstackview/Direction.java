/*
 * Stand-in for card-stack-view's com.yuyakaido.android.cardstackview.Direction (the library is not
 * served by any registry here). Only the members the app calls.
 */
package com.yuyakaido.android.cardstackview;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum Direction {
    Left, Right, Top, Bottom;

    /** Every direction: a card may be swiped away to any side. */
    public static final List<Direction> FREEDOM = Collections.unmodifiableList(Arrays.asList(Left, Right, Top, Bottom));
}
