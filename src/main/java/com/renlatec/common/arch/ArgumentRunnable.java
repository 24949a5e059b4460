/*
 * Callback contract that runs an action on one supplied value.
 */
package com.renlatec.common.arch;

public interface ArgumentRunnable<T> {
    void run(T value);
}
