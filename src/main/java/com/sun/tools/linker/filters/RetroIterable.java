/*
 * Works in both phases. In the previsit a RedundantBridgeMethodDetector is given the Iterable
 * descriptor and fills methodsToRemove. In the visit phase those methods are dropped and Iterable
 * in a class's interface list becomes the runtime Iterable. Through the Renamer set up in
 * afterPreVisit, other uses of Iterable are renamed and Iterable.iterator() calls become static
 * Iterables.iterator calls.
 */
package com.sun.tools.linker.filters;

import java.util.HashSet;
import java.util.Set;

import org.objectweb.asm.ClassAdapter;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.commons.EmptyVisitor;

/**
 * Rewrites uses of Iterable to Object with the static Iterables helper, and drops the bridges that
 * would then duplicate a method.
 */
public class RetroIterable extends AbstractFilter {

    public static final String ITERABLE_TYPE_NAME = "java/lang/Iterable";
    private static final String RETRO_ITERABLE_CLASS = "com/sun/tools/linker/runtime/Iterable";
    private static final String RETRO_ITERABLES_CLASS = "com/sun/tools/linker/runtime/Iterables";
    private Renamer renamer = new Renamer();
    private Set<MethodDescriptor> methodsToRemove = new HashSet<MethodDescriptor>();

    @Override
    public String getName() {
        return "RetroIterable";
    }

    @Override
    public ClassVisitor makePreVisitor(ClassVisitor chain) {
        return new RedundantBridgeMethodDetector(chain, "L" + ITERABLE_TYPE_NAME + ";", methodsToRemove);
    }

    @Override
    public ClassVisitor makeVisitor(ClassVisitor chain) {
        // The interface and method handling runs before the Renamer, so it still sees
        // java/lang/Iterable; the interface it substitutes is not a key in classMap, so it stays
        // as written.
        return new ClassAdapter(renamer.makeVisitor(super.makeVisitor(chain))) {

            String className;

            @Override
            public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
                className = name;
                for (int i = 0; interfaces != null && i < interfaces.length; i++) {
                    if (interfaces[i].equals(ITERABLE_TYPE_NAME)) {
                        // Edits the caller's array in place.
                        interfaces[i] = RETRO_ITERABLE_CLASS;
                    }
                }
                super.visit(version, access, name, signature, superName, interfaces);
            }

            @Override
            public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
                // Matched on class name, method name, descriptor and static flag as seen before
                // renaming.
                if (methodsToRemove.contains(new MethodDescriptor(className, name, desc, FilterUtil.isStatic(access)))) {
                    // EmptyVisitor absorbs the whole method and passes nothing on, so the method
                    // never reaches the writer.
                    return new EmptyVisitor();
                }
                return super.visitMethod(access, name, desc, signature, exceptions);
            }
        };
    }

    @Override
    public void afterPreVisit() {
        // Remaining references to Iterable, such as parameter types, are renamed to the name in
        // RetroComparable.OBJECT_TYPE_NAME.
        renamer.classMap.put(ITERABLE_TYPE_NAME, RetroComparable.OBJECT_TYPE_NAME);
        // The key is non-static, so virtual and interface calls both match; the receiver stays on
        // the stack as the argument, so x.iterator() becomes Iterables.iterator(x).
        renamer.extensionMap.put(new MethodDescriptor(ITERABLE_TYPE_NAME, "iterator", "()Ljava/util/Iterator;", false),
                new MethodDescriptor(RETRO_ITERABLES_CLASS, "iterator", "(Ljava/lang/Object;)Ljava/util/Iterator;", true));
    }
}
