/*
 * Default filter set: it pulls in a fixed list of required filters and caps the class-file version
 * of each class it passes on. The order of the list is the order in which the chain adds those
 * filters.
 */
package com.sun.tools.linker.filters;

import java.util.Arrays;
import java.util.Collection;

import org.objectweb.asm.ClassAdapter;
import org.objectweb.asm.ClassVisitor;

public class FxDefault extends AbstractFilter {

    static final int RETRO_VERSION = 47;

    @Override
    public String getName() {
        return "FxDefault";
    }

    @Override
    public Collection<String> getRequiredFilters() {
        return Arrays.asList("RetroNumber",
                "RetroComparable",
                "Renamer",
                "RetroEnum",
                "RetroStringBuilder",
                "RetroAssert",
                "RetroIterable",
                "RetroLdc",
                "RetroAutobox",
                "StripGenerics",
                "StripAnnotations");
    }

    @Override
    public ClassVisitor makeVisitor(ClassVisitor chain) {
        return new ClassAdapter(super.makeVisitor(chain)) {
            @Override
            public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
                // Math.min only ever lowers the version: 50 is written as 47, and 46 stays 46.
                super.visit(Math.min(version, RETRO_VERSION), access, name, signature, superName, interfaces);
            }
        };
    }
}
