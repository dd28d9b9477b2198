/*
 * Passes each class event on to the wrapped visitor after checking field and method names against
 * ASM's CheckMethodAdapter rules. The checks run through two public methods, so a subclass can
 * change them. visit stores the class version that the method name check needs, so visit must
 * precede visitMethod, as the ClassVisitor call order already requires.
 */
package org.objectweb.asm.util;

import org.objectweb.asm.ClassAdapter;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.MethodVisitor;

/**
 * Checks field and method names through methods that a subclass can override.
 */
public class AltCheckClassAdapter extends ClassAdapter {

    /**
     * Stays 0 until visit is called.
     */
    private int version;

    public AltCheckClassAdapter(ClassVisitor cv) {
        super(cv);
    }

    public void checkIdentifier(String name, String msg) {
        CheckMethodAdapter.checkIdentifier(name, msg);
    }

    public void checkMethodIdentifier(String name, String msg) {
        CheckMethodAdapter.checkMethodIdentifier(version, name, msg);
    }

    @Override
    public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
        this.version = version;
        super.visit(version, access, name, signature, superName, interfaces);
    }

    @Override
    public FieldVisitor visitField(int access, String name, String desc, String signature, Object value) {
        checkIdentifier(name, "field name");
        return super.visitField(access, name, desc, signature, value);
    }

    @Override
    public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
        checkMethodIdentifier(name, "method name");
        return super.visitMethod(access, name, desc, signature, exceptions);
    }
}
