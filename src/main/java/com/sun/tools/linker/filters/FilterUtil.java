/*
 * Static helpers: a set of internal names of runtime classes that ship with the linker, and tests
 * of single bits in an ASM access flag word.
 */
package com.sun.tools.linker.filters;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.objectweb.asm.Opcodes;

/**
 * Access flag tests and the runtime classes that ship with the linker.
 */
public class FilterUtil {

    /**
     * Slash-separated internal names, in the same form ASM uses for class names.
     */
    public static final Set<String> builtInTypes = new HashSet<String>(Arrays.asList(
            "com/sun/tools/linker/runtime/Comparable",
            "com/sun/tools/linker/runtime/Comparables",
            "com/sun/tools/linker/runtime/Enum",
            "com/sun/tools/linker/runtime/Iterable",
            "com/sun/tools/linker/runtime/Iterables",
            "com/sun/tools/linker/runtime/Numerics"));

    public static boolean isBridge(int access) {
        // True when the bridge bit is set, whatever the other bits are.
        return (access & Opcodes.ACC_BRIDGE) != 0;
    }

    public static boolean isStatic(int access) {
        return (access & Opcodes.ACC_STATIC) != 0;
    }
}
