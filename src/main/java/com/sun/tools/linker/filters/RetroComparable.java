/*
 * Rewrites classes so they no longer depend on Comparable. The pre-visit records bridges that
 * would clash once Comparable reads as Object, and the visit drops them. The visit also points
 * implemented Comparable interfaces at the runtime Comparable class, replaces instanceof
 * Comparable with a call to Comparables.isComparable, and creates Object arrays in place of
 * Comparable arrays. The renamer, filled in afterPreVisit, maps the remaining Comparable types to
 * Object and compareTo calls to the static Comparables.compareTo, so afterPreVisit must run before
 * classes are visited.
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

public class RetroComparable extends AbstractFilter {

    public static final String COMPARABLE_TYPE_NAME = "java/lang/Comparable";
    public static final String COMPARABLE_TYPE_DESC = "Ljava/lang/Comparable;";
    public static final String OBJECT_TYPE_NAME = "java/lang/Object";
    private static final String RETRO_COMPARABLE_CLASS = "com/sun/tools/linker/runtime/Comparable";
    private static final String RETRO_COMPARABLES_CLASS = "com/sun/tools/linker/runtime/Comparables";
    private Renamer renamer = new Renamer();
    /**
     * The pre-visit detectors fill this set and the visit adapters read it, so pre-visit must
     * finish before visit for any method to be removed.
     */
    private Set<MethodDescriptor> methodsToRemove = new HashSet<MethodDescriptor>();

    @Override
    public String getName() {
        return "RetroComparable";
    }

    @Override
    public ClassVisitor makePreVisitor(ClassVisitor chain) {
        return new RedundantBridgeMethodDetector(chain, COMPARABLE_TYPE_DESC, methodsToRemove);
    }

    @Override
    public ClassVisitor makeVisitor(ClassVisitor chain) {
        // This adapter sits in front of the renamer and sees names before they are mapped, so
        // interfaces, instanceof and anewarray are rewritten here before the renamer could turn
        // Comparable into Object.
        return new ClassAdapter(renamer.makeVisitor(super.makeVisitor(chain))) {

            String className;

            @Override
            public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
                className = name;
                if (interfaces != null) {
                    for (int i = 0; i < interfaces.length; i++) {
                        if (interfaces[i].equals(COMPARABLE_TYPE_NAME)) {
                            interfaces[i] = RETRO_COMPARABLE_CLASS;
                        }
                    }
                }
                super.visit(version, access, name, signature, superName, interfaces);
            }

            @Override
            public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
                // The key uses the descriptor as it reaches this adapter, ahead of the renamer, so
                // Comparable parameters still appear as Comparable here.
                MethodDescriptor md = new MethodDescriptor(className, name, desc, FilterUtil.isStatic(access));
                // A visitor that passes nothing on leaves the method out of the output class; null would
                // break the filters that wrap this one.
                if (methodsToRemove.contains(md) ) {
                    if (isDebug) System.out.printf("RetroComparable: removing method "+md);
                    return new EmptyVisitor();
                }
                return new MethodAdapter(super.visitMethod(access, name, desc, signature, exceptions)) {

                    @Override
                    public void visitTypeInsn(int opcode, String type) {
                        if (opcode == Opcodes.INSTANCEOF && type.equals(COMPARABLE_TYPE_NAME)) {
                            // instanceof pops a reference and pushes an int, and the static
                            // (Object)Z call does the same, so the stack stays balanced.
                            visitMethodInsn(Opcodes.INVOKESTATIC, RETRO_COMPARABLES_CLASS, "isComparable", "(Ljava/lang/Object;)Z");
                        } else if (opcode == Opcodes.ANEWARRAY && type.equals(COMPARABLE_TYPE_NAME)) {
                            // Calling visitTypeInsn again with Object falls through to the plain
                            // branch.
                            visitTypeInsn(opcode, OBJECT_TYPE_NAME);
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
        renamer.classMap.put(COMPARABLE_TYPE_NAME, OBJECT_TYPE_NAME);
        renamer.extensionMap.put(new MethodDescriptor(COMPARABLE_TYPE_NAME, "compareTo", "(Ljava/lang/Object;)I", false),
                new MethodDescriptor(RETRO_COMPARABLES_CLASS, "compareTo", "(Ljava/lang/Object;Ljava/lang/Object;)I", true));
    }
}
