package com.renlatec.old.mypermissions.utils;

public class MPUtils {

    /**
     * Converts a level given as a fraction (1.0 meaning full) into a percentage.
     * Negative levels are treated as 0.
     *
     * @param batteryLevel the fractional level
     * @return the level multiplied by 100
     */
    public static final int normalizeLevel(float batteryLevel) {

        if(batteryLevel < 0) {
            batteryLevel = 0;
        }

        // multiply out the level to get it in percent format
        return (int) (batteryLevel * 100);
    }

}
