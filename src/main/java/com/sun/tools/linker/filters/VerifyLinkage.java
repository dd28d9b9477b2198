/*
 * Reports type references that neither the application nor the built-in list accounts for, relying
 * on the ApplicationMapper it requires. Before the pre-visit it turns on the mapper's method and
 * field mapping. After the visit it walks the mapper's class models, skips library classes, and
 * warns for each type that a method references which is neither mapped nor built in.
 */
package com.sun.tools.linker.filters;

import com.sun.tools.linker.model.ClassModel;
import com.sun.tools.linker.model.MethodModel;

import java.util.Collection;
import java.util.Collections;

public class VerifyLinkage extends AbstractFilter {

    @Override
    public String getName() {
        return "VerifyLinkage";
    }

    @Override
    public Collection<String> getRequiredFilters() {
        return Collections.singleton("ApplicationMapper");
    }

    @Override
    public void beforePreVisit() {
        ApplicationMapper mapper = (ApplicationMapper)getFilter("ApplicationMapper");
        mapper.setMapMethods();
        mapper.setMapFields();
        super.beforePreVisit();
    }

    @Override
    public void afterVisit() {
        ApplicationMapper mapper = (ApplicationMapper)getFilter("ApplicationMapper");
        for (ClassModel cm : mapper.classMap.values()) {
            if (cm.isLibraryClass()) continue;
            for (MethodModel mm : cm.getMethods()) {
                for (String className: mm.getReferencedTypes()) {
                    if (!mapper.classMap.containsKey(className) &&
                             !FilterUtil.builtInTypes.contains(className)) {
                        warning(String.format("Class %s references unknown class %s",
                                cm.fullName, className));
                    }
                }
            }
        }
    }
}
