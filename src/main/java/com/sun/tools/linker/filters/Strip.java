/*
 * Names four stripping filters as requirements, so adding this filter adds all of them.
 */
package com.sun.tools.linker.filters;

import java.util.Arrays;
import java.util.Collection;

public class Strip extends AbstractFilter {

    @Override
    public String getName() {
        return "Strip";
    }

    @Override
    public Collection<String> getRequiredFilters() {
        return Arrays.asList("StripAnnotations", "StripDebug", "StripGenerics", "StripFrames");
    }
}
