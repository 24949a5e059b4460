/*
 * Stand-in for com.andrognito.pinlockview.PinLockListener of the changed PinLockView library the
 * app was built with (no registry serves it; the published 2.1.0 has no nav key). Only the members
 * the app calls.
 */
package com.andrognito.pinlockview;

/** Hears the PIN pad. */
public interface PinLockListener {

    /** The PIN reached the set length. */
    void onComplete(String pin);

    /** The nav key (or the biometric key in its place) was tapped. */
    void onNavClicked();

    /** The last digit was deleted. */
    default void onEmpty() {
    }

    /** A digit was added or deleted. */
    default void onPinChange(int pinLength, String intermediatePin) {
    }
}
