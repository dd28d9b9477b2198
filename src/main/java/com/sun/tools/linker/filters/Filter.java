package com.sun.tools.linker.filters;

import java.util.Collection;
import java.util.Map;

import org.objectweb.asm.ClassVisitor;

/**
 * One named step of the FilterChain, with visitors for the previsit and the visit phase.
 */
public interface Filter {

    /**
     * The name by which the chain finds this filter.
     */
    String getName();

    Collection<String> getRequiredFilters();

    Collection<String> getIncompatibleUpstreamFilters();

    void setFilterChain(FilterChain chain);

    void setProperties(Map<String, String> properties);

    /**
     * Each make method wraps the given visitor and must pass on whatever it does not drop.
     */
    ClassVisitor makeVisitor(ClassVisitor chain);

    ClassVisitor makePreVisitor(ClassVisitor chain);

    ClassVisitor makeLibPreVisitor(ClassVisitor chain);

    /**
     * Linker drives the chain in the order beforePreVisit, previsit, afterPreVisit, visit,
     * afterVisit.
     */
    void beforePreVisit();

    void afterPreVisit();

    void afterVisit();
}
