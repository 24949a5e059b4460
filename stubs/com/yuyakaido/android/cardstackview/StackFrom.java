/*
 * Stand-in for card-stack-view's com.yuyakaido.android.cardstackview.StackFrom (the library is not
 * served by any registry here). Only the members the app calls.
 */
package com.yuyakaido.android.cardstackview;

/** The side the cards under the top card peek out from. */
public enum StackFrom {
    None, Top, Bottom
}
