package com.lorlemex.mobily.dj.util;

/**
 * The int flags stored on notes and records stand for booleans: 1 is true, 0 is false.
 */
public class Constant {

    public static int booleanToInt(boolean value) {
        return value ? 1 : 0;
    }

    public static boolean intToBoolean(int value) {
        return value == 1;
    }
}
