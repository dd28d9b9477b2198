/*
 * Rewrites each static valueOf call on a wrapper class that takes a primitive into a new wrapper
 * object built with its constructor. Overloads that take an object, such as
 * Integer.valueOf(String), are left alone. The primitive is already on the stack when the call is
 * reached, so the new object has to be moved below it.
 */
package com.sun.tools.linker.filters;

import java.util.Arrays;
import java.util.List;

import org.objectweb.asm.ClassAdapter;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.MethodAdapter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

/**
 * Boxes primitives with the wrapper constructors in place of the valueOf methods of Java 5.
 */
public class RetroAutobox extends AbstractFilter {

    /**
     * Internal names of the eight primitive wrapper classes.
     */
    private static final List<String> WRAPPERS = Arrays.asList("java/lang/Boolean", "java/lang/Byte",
            "java/lang/Character", "java/lang/Short", "java/lang/Integer", "java/lang/Long",
            "java/lang/Float", "java/lang/Double");

    @Override
    public String getName() {
        return "RetroAutobox";
    }

    @Override
    public ClassVisitor makeVisitor(ClassVisitor chain) {
        return new ClassAdapter(super.makeVisitor(chain)) {
            @Override
            public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
                return new MethodAdapter(super.visitMethod(access, name, desc, signature, exceptions)) {
                    @Override
                    public void visitMethodInsn(int opcode, String owner, String name, String desc) {
                        // desc.charAt(1) is the first parameter type: 'L' marks an object
                        // parameter, so (Ljava/lang/String;)Ljava/lang/Integer; is kept while
                        // (I)Ljava/lang/Integer; is rewritten.
                        if (opcode != Opcodes.INVOKESTATIC || !name.equals("valueOf") || !WRAPPERS.contains(owner) || desc.charAt(1) == 'L') {
                            super.visitMethodInsn(opcode, owner, name, desc);
                            return;
                        }
                        Type value = Type.getArgumentTypes(desc)[0];
                        super.visitTypeInsn(Opcodes.NEW, owner);
                        // Two copies of the new object go below the value; the constructor takes
                        // one of them and the value.
                        if (value.getSize() == 1) {
                            // For an int v the stack goes from v, ref through DUP_X1 to ref, v,
                            // ref, and SWAP makes it ref, ref, v.
                            super.visitInsn(Opcodes.DUP_X1);
                            super.visitInsn(Opcodes.SWAP);
                        } else {
                            // For a long or double v taking two slots, v, ref becomes ref, v, ref,
                            // then ref, ref, v, ref, and POP leaves ref, ref, v.
                            super.visitInsn(Opcodes.DUP_X2);
                            super.visitInsn(Opcodes.DUP_X2);
                            super.visitInsn(Opcodes.POP);
                        }
                        // The constructor descriptor is built from the value type, so a long gives
                        // (J)V.
                        super.visitMethodInsn(Opcodes.INVOKESPECIAL, owner, "<init>", "(" + value.getDescriptor() + ")V");
                    }
                };
            }
        };
    }
}
