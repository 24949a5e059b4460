/*
 * Annotation type holding four int constants, 1 to 4, that name counter kinds.
 */
package com.renlatec.old.utils;

public @interface CounterType {
    int PASSWORD = 1;
    int APPLOCK = 2;
    int VAULT = 3;
    int DASHBOARD = 4;
}
