/*
 * Filter variant with one hook that takes a whole ASM ClassNode and one that builds a streaming
 * visitor.
 */
package com.sun.tools.linker.filters;

import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.tree.ClassNode;

public interface TreeFilter extends Filter {

    void visitTree(ClassNode node);

    ClassVisitor makeStreamVisitor(ClassVisitor chain);
}
