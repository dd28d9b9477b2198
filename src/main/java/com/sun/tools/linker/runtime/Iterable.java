package com.sun.tools.linker.runtime;

import java.util.Iterator;

/**
 * Implemented by rewritten classes in place of java.lang.Iterable.
 */
public interface Iterable {

    /**
     * Same name and descriptor as java.lang.Iterable.iterator().
     */
    Iterator iterator();
}
