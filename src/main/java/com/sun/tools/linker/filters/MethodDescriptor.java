/*
 * Immutable key for a method; equality and hash both come from its string form, so it works as a
 * HashMap or HashSet key.
 */
package com.sun.tools.linker.filters;

/**
 * Identifies a method by owner, name, descriptor and whether it is static.
 */
public class MethodDescriptor {

    public final String owner;
    public final String name;
    public final String desc;
    public final boolean isStatic;

    public MethodDescriptor(String owner, String name, String desc, boolean isStatic) {
        this.owner = owner;
        this.name = name;
        this.desc = desc;
        this.isStatic = isStatic;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MethodDescriptor && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        // A static call gives "static a/B.m(I)V", so two descriptors are equal only when owner,
        // name, desc and the static flag all match.
        return (isStatic ? "static " : "") + owner + '.' + name + desc;
    }
}
