/*
 * Removes class, field and method annotations, parameter annotations and annotation default values
 * by returning null for each. In ASM, a null AnnotationVisitor means the annotation is skipped.
 * Everything else passes through unchanged.
 */
package com.sun.tools.linker.filters;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.Attribute;
import org.objectweb.asm.ClassAdapter;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.MethodAdapter;
import org.objectweb.asm.MethodVisitor;

/**
 * Drops annotations, parameter annotations and annotation defaults.
 */
public class StripAnnotations extends AbstractFilter {

    @Override
    public String getName() {
        return "StripAnnotations";
    }

    @Override
    public ClassVisitor makeVisitor(ClassVisitor chain) {
        return new ClassAdapter(super.makeVisitor(chain)) {
            @Override
            public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
                // Visible and invisible class annotations are dropped alike.
                return null;
            }

            @Override
            public FieldVisitor visitField(int access, String name, String desc, String signature, Object value) {
                final FieldVisitor fv = super.visitField(access, name, desc, signature, value);
                // A plain FieldVisitor in place of an adapter forwards only attributes and the end
                // call, because the field itself was already declared through super.visitField.
                return new FieldVisitor() {
                    public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
                        return null;
                    }

                    public void visitAttribute(Attribute attr) {
                        // Field attributes other than annotations are kept.
                        fv.visitAttribute(attr);
                    }

                    public void visitEnd() {
                        fv.visitEnd();
                    }
                };
            }

            @Override
            public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
                return new MethodAdapter(super.visitMethod(access, name, desc, signature, exceptions)) {
                    @Override
                    public AnnotationVisitor visitAnnotationDefault() {
                        // Drops the default value of an annotation element, so an annotation type
                        // loses its defaults.
                        return null;
                    }

                    @Override
                    public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
                        return null;
                    }

                    @Override
                    public AnnotationVisitor visitParameterAnnotation(int parameter, String desc, boolean visible) {
                        return null;
                    }
                };
            }
        };
    }
}
