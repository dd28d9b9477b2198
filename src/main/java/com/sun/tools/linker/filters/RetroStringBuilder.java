/*
 * Replaces every reference to StringBuilder with StringBuffer through an ASM SimpleRemapper.
 */
package com.sun.tools.linker.filters;

import java.util.Collection;
import java.util.Collections;

import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.commons.RemappingClassAdapter;
import org.objectweb.asm.commons.SimpleRemapper;

public class RetroStringBuilder extends AbstractFilter {

    private static final String JAVA_LANG_STRINGBUILDER = "java/lang/StringBuilder";
    private static final String JAVA_LANG_STRINGBUFFER = "java/lang/StringBuffer";

    @Override
    public String getName() {
        return "RetroStringBuilder";
    }

    /**
     * The chain refuses to add this filter once RetroLdc is present, because RetroLdc would then
     * sit upstream of it.
     */
    @Override
    public Collection<String> getIncompatibleUpstreamFilters() {
        return Collections.singleton("RetroLdc");
    }

    @Override
    public ClassVisitor makeVisitor(ClassVisitor chain) {
        return new RemappingClassAdapter(chain, new SimpleRemapper(JAVA_LANG_STRINGBUILDER, JAVA_LANG_STRINGBUFFER));
    }
}
