package com.sun.tools.linker.model;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A method of a source class with the internal names of the classes its code refers to.
 */
public class MethodModel {

    /**
     * A LinkedHashSet keeps each type once, in the order it was first seen.
     */
    private final Set<String> referencedTypes = new LinkedHashSet<String>();

    public Set<String> getReferencedTypes() {
        return referencedTypes;
    }
}
