/*
 * Compares values the way java.lang.Comparable.compareTo would, for objects implementing the
 * runtime Comparable, strings, characters and the six primitive number wrappers. isComparable
 * tells which values compareTo accepts. compareTo picks a branch from the type of the first
 * argument, and for numbers it requires both arguments to have the same wrapper class.
 */
package com.sun.tools.linker.runtime;

/**
 * Stands in for calls of java.lang.Comparable on objects that can be compared.
 */
public class Comparables {

    public static boolean isComparable(Object o) {
        return o instanceof Comparable || o instanceof String || o instanceof Character || Numerics.isNumber(o);
    }

    public static int compareTo(Object a, Object b) {
        if (a instanceof Comparable) {
            return ((Comparable) a).compareTo(b);
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        if (a instanceof Character) {
            return ((Character) a).charValue() - ((Character) b).charValue();
        }
        // Mixed wrappers, such as an Integer against a Long, fail here with the second argument's
        // class name.
        if (a.getClass() != b.getClass() || !Numerics.isNumber(a)) {
            throw new ClassCastException(b.getClass().getName());
        }
        if (a instanceof Float) {
            return Float.compare(Numerics.floatValue(a), Numerics.floatValue(b));
        }
        if (a instanceof Double) {
            return Double.compare(Numerics.doubleValue(a), Numerics.doubleValue(b));
        }
        // Integers are compared as longs with explicit branches, so that values far apart, such as
        // Integer.MIN_VALUE and 1, cannot overflow as a subtraction would.
        if (a instanceof Long || a instanceof Integer) {
            long x = Numerics.longValue(a);
            long y = Numerics.longValue(b);
            return x < y ? -1 : x == y ? 0 : 1;
        }
        // Only Byte and Short reach this line, and their ranges keep the int difference exact,
        // e.g. 5 - (-7) = 12.
        return Numerics.intValue(a) - Numerics.intValue(b);
    }
}
