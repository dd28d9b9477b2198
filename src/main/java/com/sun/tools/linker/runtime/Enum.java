package com.sun.tools.linker.runtime;

import java.util.Hashtable;

/**
 * Base class of rewritten enums in place of java.lang.Enum.
 */
public abstract class Enum implements Comparable {

    // Each enum class maps to a table of its constants by name.
    private static final Hashtable constants = new Hashtable();
    private final String name;
    private final int ordinal;

    /**
     * Each constant registers itself by name, so valueOf finds a constant only after its enum
     * class has created it.
     */
    protected Enum(String name, int ordinal) {
        this.name = name;
        this.ordinal = ordinal;
        // A constant with a body is an instance of a subclass of its enum.
        Class enumClass = getClass().getSuperclass() == Enum.class ? getClass() : getClass().getSuperclass();
        Hashtable byName = (Hashtable) constants.get(enumClass);
        if (byName == null) {
            byName = new Hashtable();
            constants.put(enumClass, byName);
        }
        // A second constant with the same name replaces the first.
        byName.put(name, this);
    }

    public final String name() {
        return name;
    }

    public final int ordinal() {
        return ordinal;
    }

    public String toString() {
        return name;
    }

    public final int compareTo(Enum o) {
        // The result is the ordinal gap, not just its sign, e.g. 1 - 2 = -1.
        return ordinal - o.ordinal;
    }

    public final int compareTo(Object o) {
        // An argument that is not an Enum throws ClassCastException.
        return compareTo((Enum) o);
    }

    public static Enum valueOf(Class enumClass, String name) {
        Hashtable byName = (Hashtable) constants.get(enumClass);
        Enum constant = byName == null ? null : (Enum) byName.get(name);
        // An unknown enum class and an unknown name both end here.
        if (constant == null) {
            throw new IllegalArgumentException("No enum constant ".concat(name));
        }
        return constant;
    }
}
