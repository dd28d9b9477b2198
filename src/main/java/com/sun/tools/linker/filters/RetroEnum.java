/*
 * In the visit phase, renames java/lang/Enum to the runtime Enum class through its own Renamer,
 * whose mapping is added only when the previsit ends.
 */
package com.sun.tools.linker.filters;

import org.objectweb.asm.ClassVisitor;

/**
 * Makes enums extend the runtime Enum in place of java.lang.Enum.
 */
public class RetroEnum extends AbstractFilter {

    public static final String ENUM_TYPE_NAME = "java/lang/Enum";
    private static final String RETRO_ENUM_CLASS = "com/sun/tools/linker/runtime/Enum";
    private Renamer renamer = new Renamer();

    @Override
    public String getName() {
        return "RetroEnum";
    }

    @Override
    public ClassVisitor makeVisitor(ClassVisitor chain) {
        return renamer.makeVisitor(super.makeVisitor(chain));
    }

    @Override
    public void afterPreVisit() {
        // Until this hook runs, the Renamer's map is empty and renames nothing.
        renamer.classMap.put(ENUM_TYPE_NAME, RETRO_ENUM_CLASS);
    }
}
