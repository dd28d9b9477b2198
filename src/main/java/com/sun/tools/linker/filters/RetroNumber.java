/*
 * Rewrites classes so they no longer depend on Number, with Numerics as the runtime helper. The
 * pre-visit records bridges that would clash once Number parameters read as Object, and the visit
 * drops them; instanceof Number becomes a call to Numerics.isNumber. The renamer, filled in
 * afterPreVisit, maps the remaining Number types to Object and the six xxxValue calls to static
 * Numerics methods, so afterPreVisit must run before classes are visited.
 */
package com.sun.tools.linker.filters;

import java.util.HashSet;
import java.util.Set;

import org.objectweb.asm.ClassAdapter;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.MethodAdapter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.commons.EmptyVisitor;

public class RetroNumber extends AbstractFilter {

    public static final String NUMBER_TYPE_NAME = "java/lang/Number";
    public static final String NUMBER_TYPE_DESC = "Ljava/lang/Number;";
    public static final String OBJECT_TYPE_NAME = "java/lang/Object";
    public static final String OBJECT_TYPE_DESC = "Ljava/lang/Object;";
    private static final String RETRO_NUMERICS_CLASS = "com/sun/tools/linker/runtime/Numerics";
    private Renamer renamer = new Renamer();
    /**
     * Shared between the pre-visit detectors, which add to it, and the visit adapters, which leave
     * each listed method out of the output.
     */
    private Set<MethodDescriptor> methodsToRemove = new HashSet<MethodDescriptor>();

    @Override
    public String getName() {
        return "RetroNumber";
    }

    @Override
    public ClassVisitor makePreVisitor(ClassVisitor chain) {
        return new RedundantBridgeMethodDetector(chain, NUMBER_TYPE_DESC, methodsToRemove);
    }

    @Override
    public ClassVisitor makeVisitor(ClassVisitor chain) {
        // This adapter sits in front of the renamer, so method descriptors and instanceof operands
        // arrive here before the renamer maps them.
        return new ClassAdapter(renamer.makeVisitor(super.makeVisitor(chain))) {

            String className;

            @Override
            public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
                className = name;
                super.visit(version, access, name, signature, superName, interfaces);
            }

            @Override
            public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
                MethodDescriptor md = new MethodDescriptor(className, name, desc, FilterUtil.isStatic(access));
                if (methodsToRemove.contains(md) ) {
                    if (isDebug) System.out.printf("RetroNumber: removing method "+md);
                    return new EmptyVisitor();
                }
                return new MethodAdapter(super.visitMethod(access, name, desc, signature, exceptions)) {

                    @Override
                    public void visitTypeInsn(int opcode, String type) {
                        // The static isNumber(Object)Z call consumes the reference and pushes an
                        // int, the same stack effect as instanceof.
                        if (opcode == Opcodes.INSTANCEOF && type.equals(NUMBER_TYPE_NAME)) {
                            visitMethodInsn(Opcodes.INVOKESTATIC, RETRO_NUMERICS_CLASS, "isNumber", "(Ljava/lang/Object;)Z");
                        } else {
                            super.visitTypeInsn(opcode, type);
                        }
                    }
                };
            }
        };
    }

    @Override
    public void afterPreVisit() {
        renamer.classMap.put(NUMBER_TYPE_NAME, OBJECT_TYPE_NAME);
        renamer.extensionMap.put(new MethodDescriptor(NUMBER_TYPE_NAME, "byteValue", "()B", false),
                new MethodDescriptor(RETRO_NUMERICS_CLASS, "byteValue", "(" + OBJECT_TYPE_DESC + ")B", true));
        renamer.extensionMap.put(new MethodDescriptor(NUMBER_TYPE_NAME, "shortValue", "()S", false),
                new MethodDescriptor(RETRO_NUMERICS_CLASS, "shortValue", "(" + OBJECT_TYPE_DESC + ")S", true));
        renamer.extensionMap.put(new MethodDescriptor(NUMBER_TYPE_NAME, "intValue", "()I", false),
                new MethodDescriptor(RETRO_NUMERICS_CLASS, "intValue", "(" + OBJECT_TYPE_DESC + ")I", true));
        renamer.extensionMap.put(new MethodDescriptor(NUMBER_TYPE_NAME, "longValue", "()J", false),
                new MethodDescriptor(RETRO_NUMERICS_CLASS, "longValue", "(" + OBJECT_TYPE_DESC + ")J", true));
        renamer.extensionMap.put(new MethodDescriptor(NUMBER_TYPE_NAME, "floatValue", "()F", false),
                new MethodDescriptor(RETRO_NUMERICS_CLASS, "floatValue", "(" + OBJECT_TYPE_DESC + ")F", true));
        renamer.extensionMap.put(new MethodDescriptor(NUMBER_TYPE_NAME, "doubleValue", "()D", false),
                new MethodDescriptor(RETRO_NUMERICS_CLASS, "doubleValue", "(" + OBJECT_TYPE_DESC + ")D", true));
    }
}
