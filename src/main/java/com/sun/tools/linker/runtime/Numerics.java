/*
 * Converts Byte, Short, Integer, Long, Float and Double values to each primitive number type, with
 * the results of the java.lang.Number methods. The conversions pass through longValue and
 * doubleValue. Floating values narrow from double, integral values widen from long, and byte and
 * short then narrow from int.
 */
package com.sun.tools.linker.runtime;

/**
 * Stands in for the methods of java.lang.Number on the wrappers of the primitive numbers.
 */
public class Numerics {

    public static boolean isNumber(Object o) {
        return o instanceof Integer || o instanceof Long || o instanceof Double || isSmall(o) || o instanceof Float;
    }

    private static boolean isSmall(Object o) {
        return o instanceof Byte || o instanceof Short;
    }

    private static boolean isFloating(Object o) {
        return o instanceof Float || o instanceof Double;
    }

    public static byte byteValue(Object o) {
        return (byte) intValue(o);
    }

    public static short shortValue(Object o) {
        return (short) intValue(o);
    }

    public static int intValue(Object o) {
        // Floating values take the double-to-int cast so that they clamp as Number.intValue does:
        // 3.9e9f gives Integer.MAX_VALUE and NaN gives 0. Through long, 3.9e9 would wrap to a
        // negative int instead.
        return isFloating(o) ? (int) doubleValue(o) : (int) longValue(o);
    }

    public static long longValue(Object o) {
        if (isFloating(o)) {
            return (long) doubleValue(o);
        }
        if (o instanceof Integer) {
            return ((Integer) o).intValue();
        }
        if (isSmall(o)) {
            return o instanceof Byte ? ((Byte) o).byteValue() : ((Short) o).shortValue();
        }
        // Any value not matched above is cast to Long, so a value that is not a number fails with
        // ClassCastException.
        return ((Long) o).longValue();
    }

    public static float floatValue(Object o) {
        return o instanceof Float ? ((Float) o).floatValue() : o instanceof Double ? (float) doubleValue(o) : (float) longValue(o);
    }

    public static double doubleValue(Object o) {
        if (o instanceof Double) {
            return ((Double) o).doubleValue();
        }
        return o instanceof Float ? ((Float) o).floatValue() : (double) longValue(o);
    }
}
