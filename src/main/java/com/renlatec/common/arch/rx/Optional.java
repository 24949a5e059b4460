package com.renlatec.common.arch.rx;

import androidx.annotation.Nullable;

/**
 * Wraps a value that may be null, for Rx streams, which carry no nulls.
 */
public class Optional<T> {

    @Nullable
    private final T mValue;

    public Optional(@Nullable T value) {
        mValue = value;
    }

    public boolean isEmpty() {
        return mValue == null;
    }

    @Nullable
    public T get() {
        return mValue;
    }
}
