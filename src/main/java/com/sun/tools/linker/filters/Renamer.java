/*
 * Builds a visit-phase visitor from two public maps that callers fill. Each call whose owner,
 * name, descriptor and static flag match a key in extensionMap is replaced by an INVOKESTATIC of
 * the mapped target. The RemappingClassAdapter behind it then renames every class found in
 * classMap. Both maps are read as each class is visited, so entries added in afterPreVisit take
 * effect.
 */
package com.sun.tools.linker.filters;

import java.util.HashMap;
import java.util.Map;

import org.objectweb.asm.ClassAdapter;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.MethodAdapter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.commons.RemappingClassAdapter;
import org.objectweb.asm.commons.SimpleRemapper;

/**
 * Turns the calls named in extensionMap into static calls, then renames the classes in classMap.
 */
public class Renamer extends AbstractFilter {

    public final Map<String, String> classMap = new HashMap<String, String>();
    public final Map<MethodDescriptor, MethodDescriptor> extensionMap = new HashMap<MethodDescriptor, MethodDescriptor>();

    @Override
    public String getName() {
        return "Renamer";
    }

    @Override
    public ClassVisitor makeVisitor(ClassVisitor chain) {
        // The call rewrite sits in front of the remapper, so extensionMap keys must use names from
        // before renaming, while targets still pass through classMap.
        return new ClassAdapter(new RemappingClassAdapter(chain, new SimpleRemapper(classMap))) {
            @Override
            public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
                return new MethodAdapter(super.visitMethod(access, name, desc, signature, exceptions)) {
                    @Override
                    public void visitMethodInsn(int opcode, String owner, String name, String desc) {
                        // The receiver stays on the stack and becomes the first argument.
                        MethodDescriptor target = extensionMap.get(new MethodDescriptor(owner, name, desc, opcode == Opcodes.INVOKESTATIC));
                        // Only the static flag comes from the opcode, so INVOKEVIRTUAL and
                        // INVOKEINTERFACE of one method share a key; the target descriptor lists
                        // the receiver as an extra first parameter, so ()Ljava/util/Iterator;
                        // becomes (Ljava/lang/Object;)Ljava/util/Iterator;.
                        if (target == null) {
                            super.visitMethodInsn(opcode, owner, name, desc);
                        } else {
                            super.visitMethodInsn(Opcodes.INVOKESTATIC, target.owner, target.name, target.desc);
                        }
                    }
                };
            }
        };
    }
}
