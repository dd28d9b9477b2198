package com.sun.tools.linker.runtime;

/**
 * Implemented by rewritten classes in place of java.lang.Comparable.
 */
public interface Comparable {

    /**
     * Same name and descriptor as the erased java.lang.Comparable.compareTo.
     */
    int compareTo(Object o);
}
