/*
 * Lets a running task signal that it has moved to the next item.
 */
package com.renlatec.myvault.tasks;

public interface ProgressCallback {
    void notifyCurrentItem();
}
