/*
 * Removes debug information from classes. The empty visitSource override drops the source file
 * name and debug extension. The method adapter drops each line number and local variable entry,
 * leaving the code itself unchanged.
 */
package com.sun.tools.linker.filters;

import org.objectweb.asm.ClassAdapter;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodAdapter;
import org.objectweb.asm.MethodVisitor;

/**
 * Drops the source file name, line numbers and local variable tables.
 */
public class StripDebug extends AbstractFilter {

    @Override
    public String getName() {
        return "StripDebug";
    }

    @Override
    public ClassVisitor makeVisitor(ClassVisitor chain) {
        return new ClassAdapter(super.makeVisitor(chain)) {
            @Override
            public void visitSource(String source, String debug) {
            }

            @Override
            public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
                return new MethodAdapter(super.visitMethod(access, name, desc, signature, exceptions)) {
                    @Override
                    public void visitLineNumber(int line, Label start) {
                    }

                    @Override
                    public void visitLocalVariable(String name, String desc, String signature, Label start, Label end, int index) {
                    }
                };
            }
        };
    }
}
