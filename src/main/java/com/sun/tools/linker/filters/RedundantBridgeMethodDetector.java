/*
 * Passes every class event on unchanged while it collects, one class at a time, the bridge methods
 * that a regular method of the same class makes redundant. A bridge is reported when it equals a
 * regular method of the same name after that method's target-type parameters are rewritten as
 * Object; the return type is left untouched. Results go into the caller's collection at visitEnd,
 * once all methods have been seen, and the per-class sets are then cleared so the instance can
 * visit another class.
 */
package com.sun.tools.linker.filters;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.objectweb.asm.ClassAdapter;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Type;

class RedundantBridgeMethodDetector extends ClassAdapter {
    String className;
    private Set<MethodDescriptor> bridgeMethods;
    private Set<MethodDescriptor> regularMethods;
    private final String targetClassDesc;
    private final Collection<MethodDescriptor> resultContainer;
    public static final String OBJECT_TYPE_NAME = "java/lang/Object";
    public static final String OBJECT_TYPE_DESC = "Ljava/lang/Object;";

    public RedundantBridgeMethodDetector(ClassVisitor chain, String targetClassDesc, Collection<MethodDescriptor> resultContainer) {
        super(chain);
        this.resultContainer = resultContainer;
        this.targetClassDesc = targetClassDesc;
        bridgeMethods = new HashSet<MethodDescriptor>();
        regularMethods = new HashSet<MethodDescriptor>();
    }

    @Override
    public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
        className = name;
        super.visit(version, access, name, signature, superName, interfaces);
    }

    @Override
    public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
        // Both sets key methods by the class name taken in visit, so visit must come before any
        // visitMethod.
        if (FilterUtil.isBridge(access)) {
            bridgeMethods.add(new MethodDescriptor(className, name, desc, FilterUtil.isStatic(access)));
        } else {
            regularMethods.add(new MethodDescriptor(className, name, desc, FilterUtil.isStatic(access)));
        }
        return super.visitMethod(access, name, desc, signature, exceptions);
    }

    public void visitEnd() {
        for (MethodDescriptor md : bridgeMethods) {
            for (MethodDescriptor candidate : regularMethods) {
                boolean foundTarget = false;
                if (md.name.equals(candidate.name) && md.owner.equals(candidate.owner)) {
                    Type[] argTypes = Type.getArgumentTypes(candidate.desc);
                    for (int i = 0; i < argTypes.length; i++) {
                        if (argTypes[i].getDescriptor().equals(targetClassDesc)) {
                            foundTarget = true;
                            argTypes[i] = Type.getType(OBJECT_TYPE_DESC);
                        }
                    }
                    if (!foundTarget) {
                        continue;
                    }
                    Type retType = Type.getReturnType(candidate.desc);
                    MethodDescriptor comparisonTarget = new MethodDescriptor(candidate.owner, candidate.name, Type.getMethodDescriptor(retType, argTypes), candidate.isStatic);
                    if (md.equals(comparisonTarget)) {
                        resultContainer.add(md);
                        // One match is enough; the bridge is not checked against further
                        // candidates.
                        break;
                    }
                }
            }
        }
        bridgeMethods.clear();
        regularMethods.clear();
        super.visitEnd();
    }
}
