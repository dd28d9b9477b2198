package com.sun.tools.linker.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A class seen in the previsit, from the sources or from a library.
 */
public class ClassModel {

    /**
     * Internal name of the class, as used in the referenced-type sets of MethodModel.
     */
    public final String fullName;
    /**
     * True for classes read from a library rather than from the sources.
     */
    private final boolean libraryClass;
    private final List<MethodModel> methods = new ArrayList<MethodModel>();

    public ClassModel(String fullName, boolean libraryClass) {
        this.fullName = fullName;
        this.libraryClass = libraryClass;
    }

    public boolean isLibraryClass() {
        return libraryClass;
    }

    /**
     * Returns the live list, so methods are added through it.
     */
    public List<MethodModel> getMethods() {
        return methods;
    }
}
