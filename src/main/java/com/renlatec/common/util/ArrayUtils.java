/*
 * Copies the elements for which the predicate returns true into a new ArrayList, keeping their
 * order. An empty array gives an empty list, and a null array throws NullPointerException in the
 * loop.
 */
package com.renlatec.common.util;

import java.util.ArrayList;
import java.util.List;

public class ArrayUtils {

    public interface Predicate<T> {
        boolean check(T t);
    }

    public static <T> List<T> filterArray(T[] array, Predicate<T> predicate) {
        List<T> filtered = new ArrayList<>();

        for (T t : array) {
            if (predicate.check(t)) {
                filtered.add(t);
            }
        }

        return filtered;
    }
}
