/*
 * Gives filters defaults that change nothing: no required or incompatible filters, visitor
 * factories that return the next visitor as it is, and empty phase hooks. The chain and the
 * properties are stored when the chain hands them over, and isDebug records whether a debug key is
 * present. Subclasses wrap the result of super.makeVisitor so that these defaults stay composable.
 */
package com.sun.tools.linker.filters;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.objectweb.asm.ClassVisitor;

/**
 * Filter defaults that change nothing, with access to the chain and its properties.
 */
public abstract class AbstractFilter implements Filter {

    protected FilterChain filterChain;
    protected Map<String, String> properties;
    protected boolean isDebug;

    public Collection<String> getRequiredFilters() {
        return Collections.emptyList();
    }

    public Collection<String> getIncompatibleUpstreamFilters() {
        return Collections.emptyList();
    }

    public void setFilterChain(FilterChain chain) {
        filterChain = chain;
    }

    public void setProperties(Map<String, String> properties) {
        this.properties = properties;
        // Presence alone counts, so a debug value of false still turns on debug output.
        isDebug = properties.containsKey("debug");
    }

    public ClassVisitor makeVisitor(ClassVisitor chain) {
        return chain;
    }

    public ClassVisitor makePreVisitor(ClassVisitor chain) {
        return chain;
    }

    public ClassVisitor makeLibPreVisitor(ClassVisitor chain) {
        return chain;
    }

    public void beforePreVisit() {
    }

    public void afterPreVisit() {
    }

    public void afterVisit() {
    }

    protected void debug(String message) {
        if (isDebug) {
            // Uses print, not println, so callers add their own line breaks.
            System.out.print(message);
        }
    }

    protected void warning(String message) {
        // Requires setFilterChain to have been called first.
        filterChain.logger.warning(message);
    }

    protected Filter getFilter(String name) {
        return filterChain.locateFilterByName(name);
    }
}
