/*
 * Contract for producing a value of type T from a call that takes no arguments.
 */
package com.renlatec.common.arch;

public interface Factory<T> {
    T create();
}
