/*
 * During the previsit, records a ClassModel for each class in classMap, keyed by internal name and
 * marked as library or source. After setMapMethods, each source method also gets a MethodModel
 * that lists the classes it calls into, creates, casts to or loads as class constants. After
 * setMapFields it also lists the owners of the fields it reads or writes. It adds no visit-phase
 * visitor, so output bytes are untouched, and classMap is public so it can be read once the
 * previsit ends.
 */
package com.sun.tools.linker.filters;

import com.sun.tools.linker.model.ClassModel;
import com.sun.tools.linker.model.MethodModel;

import java.util.HashMap;
import java.util.Map;

import org.objectweb.asm.ClassAdapter;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.MethodAdapter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Type;

/**
 * Maps every source and library class and, when asked, the classes that source methods name.
 */
public class ApplicationMapper extends AbstractFilter {

    /**
     * A name seen twice keeps only the later model; since sources are previsited after libraries,
     * a source class replaces a library class of the same name.
     */
    public final Map<String, ClassModel> classMap = new HashMap<String, ClassModel>();
    private boolean mapMethods;
    private boolean mapFields;

    @Override
    public String getName() {
        return "ApplicationMapper";
    }

    public void setMapMethods() {
        // Must be set before the previsit starts, because visitMethod checks the flag as each
        // method is seen.
        mapMethods = true;
    }

    public void setMapFields() {
        mapFields = true;
    }

    @Override
    public ClassVisitor makePreVisitor(ClassVisitor chain) {
        // false marks source classes; the library variant below passes true.
        return new Mapper(chain, false);
    }

    @Override
    public ClassVisitor makeLibPreVisitor(ClassVisitor chain) {
        return new Mapper(chain, true);
    }

    private class Mapper extends ClassAdapter {

        private final boolean library;
        private ClassModel classModel;

        Mapper(ClassVisitor cv, boolean library) {
            super(cv);
            this.library = library;
        }

        @Override
        public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
            // ASM calls visit before visitMethod, so classModel is always set when methods arrive.
            classModel = new ClassModel(name, library);
            classMap.put(name, classModel);
            super.visit(version, access, name, signature, superName, interfaces);
        }

        @Override
        public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
            MethodVisitor mv = super.visitMethod(access, name, desc, signature, exceptions);
            // Library methods are never mapped, even with mapMethods set.
            if (library || !mapMethods) {
                return mv;
            }
            final MethodModel methodModel = new MethodModel();
            // One model is added per method in visit order, constructors and static initializers
            // included.
            classModel.getMethods().add(methodModel);
            return new MethodAdapter(mv) {

                // An array counts as its element class and a primitive as nothing.
                private void reference(Type type) {
                    if (type.getSort() == Type.ARRAY) {
                        type = type.getElementType();
                    }
                    if (type.getSort() == Type.OBJECT) {
                        methodModel.getReferencedTypes().add(type.getInternalName());
                    }
                }

                @Override
                public void visitMethodInsn(int opcode, String owner, String name, String desc) {
                    // A call on an array, such as clone with owner [Ljava/lang/String;, is reduced
                    // to java/lang/String by reference.
                    reference(Type.getObjectType(owner));
                    super.visitMethodInsn(opcode, owner, name, desc);
                }

                @Override
                public void visitTypeInsn(int opcode, String type) {
                    // Covers NEW, ANEWARRAY, CHECKCAST and INSTANCEOF; an ANEWARRAY of String
                    // records java/lang/String.
                    reference(Type.getObjectType(type));
                    super.visitTypeInsn(opcode, type);
                }

                @Override
                public void visitLdcInsn(Object cst) {
                    // Only class constants count; string and number constants are ignored.
                    if (cst instanceof Type) {
                        reference((Type) cst);
                    }
                    super.visitLdcInsn(cst);
                }

                @Override
                public void visitFieldInsn(int opcode, String owner, String name, String desc) {
                    // Field owners count only after setMapFields, and the field's own type is
                    // never recorded.
                    if (mapFields) {
                        reference(Type.getObjectType(owner));
                    }
                    super.visitFieldInsn(opcode, owner, name, desc);
                }
            };
        }
    }
}
