/*
 * Returns the iterator of a value that implements the runtime Iterable interface or, failing that,
 * is a java.util.Collection.
 */
package com.sun.tools.linker.runtime;

import java.util.Collection;
import java.util.Iterator;

/**
 * Stands in for calls of java.lang.Iterable.iterator().
 */
public class Iterables {

    public static Iterator iterator(Object o) {
        return o instanceof Iterable ? ((Iterable) o).iterator() : ((Collection) o).iterator();
    }
}
