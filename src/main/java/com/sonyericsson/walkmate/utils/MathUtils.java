package com.sonyericsson.walkmate.utils;

/**
 * Rounding, which CLDC's Math lacks.
 */
public class MathUtils {

    /**
     * Rounds to the nearest whole number, halves up
     *
     * @param value The value to round
     * @return The rounded value
     */
    public static long round(final double value) {
        return (long) Math.floor(value + 0.5);
    }

    /**
     * Rounds to the nearest whole number, halves up
     *
     * @param value The value to round
     * @return The rounded value as an int
     */
    public static int roundSpecial(final double value) {
        return (int) round(value);
    }
}
