package com.renlatec.old.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * RandomUtils Helper class for generating random integers
 */
public class SecurityCenterRandomUtils {
    /**
     * One shared generator serves every call; the time-based bound from randInt() varies per call,
     * not the seed.
     */
    private static final Random RANDOM = new Random();

    /**
     * Generates a pseudo-random non-negative Integer below a bound derived from the current nano time
     *
     * @return integer between 0 and the time based bound
     */
    public static int randInt() {
        int seed = (int) (System.nanoTime() % Integer.MAX_VALUE);
        return RANDOM.nextInt(seed);
    }

    /**
     * Generates a pseudo-random Integer between 0 (inclusive) and maxValue (exclusive)
     *
     * @return 0 if maxValue is not positive
     */
    public static int randInt(int maxValue) {
        if (maxValue > 0) {
            // randInt() is never negative, so the remainder lies in 0 to maxValue - 1.
            return randInt() % maxValue;
        } else {
            return 0;
        }
    }

    /**
     * Returns the Integers from minValue (inclusive) to maxValue (exclusive) in random order
     *
     * @return empty array if maxValue is not above minValue
     */
    public static int[] randIntArray(int minValue, int maxValue) {
        if (maxValue <= minValue) {
            return new int[0];
        }

        List<Integer> keyCodes = new ArrayList<>();
        for (int i = minValue; i < maxValue; ++i) {
            keyCodes.add(i);
        }

        int[] shuffledAscii = new int[keyCodes.size()];
        for (int i = 0; i < shuffledAscii.length; ++i) {
            int index = randInt(keyCodes.size());
            shuffledAscii[i] = keyCodes.get(index);
            // With an int argument, List.remove removes by position, not by value, so each drawn
            // value leaves the pool. Every value appears exactly once; randIntArray(2, 5) gives
            // some order of {2, 3, 4}.
            keyCodes.remove(index);
        }

        return shuffledAscii;
    }

    /**
     * Returns the Integers from 0 (inclusive) to maxValue (exclusive) in random order
     */
    public static int[] randIntArray(int maxValue) {
        return randIntArray(0, maxValue);
    }
}
