package com.sun.tools.linker.filters;

import org.objectweb.asm.ClassAdapter;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.MethodAdapter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

/**
 * Loads class constants with Class.forName, as class files before Java 5 must.
 */
public class RetroLdc extends AbstractFilter {

    @Override
    public String getName() {
        return "RetroLdc";
    }

    @Override
    public ClassVisitor makeVisitor(ClassVisitor chain) {
        return new ClassAdapter(super.makeVisitor(chain)) {
            @Override
            public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
                return new MethodAdapter(super.visitMethod(access, name, desc, signature, exceptions)) {
                    @Override
                    public void visitLdcInsn(Object cst) {
                        // Only class constants change, and strings and numbers load as before. For
                        // example, java/lang/String becomes "java.lang.String" and
                        // "[Ljava/lang/String;" becomes "[Ljava.lang.String;".
                        if (cst instanceof Type) {
                            // The internal name of an array class is its descriptor, the form
                            // forName expects once slashes are dots.
                            super.visitLdcInsn(((Type) cst).getInternalName().replace('/', '.'));
                            // Unlike ldc, Class.forName(String) initializes the class and resolves
                            // it through the caller's class loader at run time.
                            super.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Class", "forName", "(Ljava/lang/String;)Ljava/lang/Class;");
                        } else {
                            super.visitLdcInsn(cst);
                        }
                    }
                };
            }
        };
    }
}
