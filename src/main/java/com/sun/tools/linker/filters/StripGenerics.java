/*
 * Passes each class, field, method and local variable on with a null generic signature. The
 * Signature data is therefore not written, while the erased descriptors stay.
 */
package com.sun.tools.linker.filters;

import org.objectweb.asm.ClassAdapter;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodAdapter;
import org.objectweb.asm.MethodVisitor;

/**
 * Drops the generic signatures of classes, fields, methods and local variables.
 */
public class StripGenerics extends AbstractFilter {

    @Override
    public String getName() {
        return "StripGenerics";
    }

    @Override
    public ClassVisitor makeVisitor(ClassVisitor chain) {
        return new ClassAdapter(super.makeVisitor(chain)) {
            @Override
            public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
                // Superclass and interfaces stay as given; only their generic form, such as
                // List<String>, is lost.
                super.visit(version, access, name, null, superName, interfaces);
            }

            @Override
            public FieldVisitor visitField(int access, String name, String desc, String signature, Object value) {
                return super.visitField(access, name, desc, null, value);
            }

            @Override
            public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
                // The null is passed to the next visitor before wrapping, so the method's own
                // signature is dropped too.
                return new MethodAdapter(super.visitMethod(access, name, desc, null, exceptions)) {
                    @Override
                    public void visitLocalVariable(String name, String desc, String signature, Label start, Label end, int index) {
                        // Only the generic entry disappears; the plain local variable entry with
                        // its desc remains.
                        super.visitLocalVariable(name, desc, null, start, end, index);
                    }
                };
            }
        };
    }
}
