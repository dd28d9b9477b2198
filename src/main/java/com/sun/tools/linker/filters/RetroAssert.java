/*
 * Replaces every call to Class.desiredAssertionStatus with the constant false, so the rewritten
 * code treats assertions as off and the call itself is gone from the output. All other
 * instructions pass through unchanged.
 */
package com.sun.tools.linker.filters;

import org.objectweb.asm.ClassAdapter;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.MethodAdapter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

/**
 * Makes assertions count as disabled in place of asking Class.desiredAssertionStatus().
 */
public class RetroAssert extends AbstractFilter {

    @Override
    public String getName() {
        return "RetroAssert";
    }

    @Override
    public ClassVisitor makeVisitor(ClassVisitor chain) {
        return new ClassAdapter(super.makeVisitor(chain)) {
            @Override
            public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
                return new MethodAdapter(super.visitMethod(access, name, desc, signature, exceptions)) {
                    @Override
                    public void visitMethodInsn(int opcode, String owner, String name, String desc) {
                        // Matched by owner and name alone; the descriptor is not checked, and the
                        // call is replaced whatever its opcode.
                        if (owner.equals("java/lang/Class") && name.equals("desiredAssertionStatus")) {
                            // The class is taken from the stack and false is left in its place.
                            super.visitInsn(Opcodes.POP);
                            // ICONST_0 is false, and the stack ends one int deep in place of the
                            // Class reference, just as after the original call.
                            super.visitInsn(Opcodes.ICONST_0);
                        } else {
                            super.visitMethodInsn(opcode, owner, name, desc);
                        }
                    }
                };
            }
        };
    }
}
