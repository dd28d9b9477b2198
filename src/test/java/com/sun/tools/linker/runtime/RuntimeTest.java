/*
 * Checks Numerics and Comparables against the java.lang methods they stand in for, using values at
 * the edges of each type's range.
 */
package com.sun.tools.linker.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Checks the runtime helpers against the java.lang methods that they stand in for.
 */
public class RuntimeTest {

    @Test
    public void numericsConvertAsNumberDoes() {
        // The values probe narrowing: 300 wraps to the byte 44, 2^40 + 129 overflows int, -2.5e19
        // is below Long.MIN_VALUE, 3.9e9f is above Integer.MAX_VALUE and NaN converts to 0.
        for (Object value : new Object[] {(byte) -3, (short) 300, 70000, (1L << 40) + 129, -2.5e19, 3.9e9f, Double.NaN}) {
            Number number = (Number) value;
            assertEquals(number.byteValue() + " " + number.shortValue() + " " + number.intValue() + " " + number.longValue()
                    + " " + number.floatValue() + " " + number.doubleValue(), Numerics.byteValue(value) + " " + Numerics.shortValue(value)
                    + " " + Numerics.intValue(value) + " " + Numerics.longValue(value) + " " + Numerics.floatValue(value)
                    + " " + Numerics.doubleValue(value));
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void comparablesCompareAsCompareToDoes() {
        // Float NaN compares above every float, and -0.0 compares below 0.0, as Float.compare and
        // Double.compare order them.
        Object[][] pairs = {{"b", "a"}, {'a', 'z'}, {(byte) 5, (byte) -7}, {(short) 1, (short) 9}, {3, -4}, {1L << 40, 0L},
                {2.5f, Float.NaN}, {-0.0, 0.0}};
        for (Object[] pair : pairs) {
            assertTrue(Comparables.isComparable(pair[0]));
            assertEquals(((java.lang.Comparable) pair[0]).compareTo(pair[1]), Comparables.compareTo(pair[0], pair[1]));
        }
        // Same numeric value in different wrapper classes must throw, as Integer.compareTo would
        // on a Long.
        assertThrows(ClassCastException.class, () -> Comparables.compareTo(1, 1L));
        // Each anonymous subclass extends Enum directly, so it registers under its own class. The
        // ordinals give 0 - 1 = -1.
        assertEquals(-1, Comparables.compareTo(new Enum("LOW", 0) { }, new Enum("HIGH", 1) { }));
    }
}
