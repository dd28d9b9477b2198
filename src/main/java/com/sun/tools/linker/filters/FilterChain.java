/*
 * Keeps the filters, one instance per name, and drives ASM passes over class entries through them.
 * add pushes each new filter onto the front of the list and then adds its required filters, so
 * requirements land in front of the filter that needs them. preVisit and visit wrap visitors in
 * list order, so the filter added first ends up outermost and sees reader events first, with its
 * requirements downstream. currentEntry is shared with the filters during a pass and is cleared by
 * afterPreVisit and afterVisit.
 */
package com.sun.tools.linker.filters;

import com.sun.tools.linker.Entry;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.logging.ConsoleHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.objectweb.asm.ClassAdapter;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.EmptyVisitor;
import org.objectweb.asm.util.AltCheckClassAdapter;

public class FilterChain {

    private final Map<String, Filter> filterNames = new LinkedHashMap<String, Filter>();
    private final LinkedList<Filter> filters = new LinkedList<Filter>();
    public final Logger logger = Logger.getLogger("linker");
    private Entry currentEntry;

    public int size() {
        return filterNames.size();
    }

    /**
     * A name that is already present makes the whole call a no-op, required filters included.
     * Incompatible filters are checked only against names already added, which sit upstream:
     * adding RetroStringBuilder while RetroLdc is present throws.
     */
    public void add(Filter filter) {
        if (!filterNames.containsKey(filter.getName())) {
            Collection<String> badFilters = filter.getIncompatibleUpstreamFilters();
            for (String badFilter : badFilters) {
                if (filterNames.containsKey(badFilter)) {
                    throw new RuntimeException(String.format("%s must precede %s if %s is present", filter.getName(), badFilter, badFilter));
                }
            }
            filterNames.put(filter.getName(), filter);
            filters.addFirst(filter);
            filter.setFilterChain(this);
            for (String s : filter.getRequiredFilters()) {
                Filter required = locateFilterByClass(s);
                if (required == null) {
                    System.err.println("Can't find required filter " + s);
                    continue;
                }
                // locateFilterByClass returns the registered instance for a known name, so a
                // requirement that is already present adds nothing.
                add(required);
            }
        }
    }

    public void addByClass(String filterClass) {
        add(locateFilterByClass(filterClass));
    }

    /**
     * Only filters added before this call receive props. A ConsoleHandler is installed once, and
     * parent handlers are turned off so records are not printed again by the root logger's
     * handlers. The presence of the debug key, whatever its value, lowers the level to FINE.
     */
    public void setProperties(Map<String, String> props) {
        if (logger.getHandlers().length == 0) {
            logger.addHandler(new ConsoleHandler());
            logger.setUseParentHandlers(false);
        }
        if (props.containsKey("debug")) {
            logger.setLevel(Level.FINE);
        }
        for (Filter f : filters) {
            f.setProperties(props);
        }
    }

    public byte[] visit(Entry entry) throws IOException {
        InputStream inputStream = entry.getInputStream();
        try {
            ClassReader reader = new ClassReader(inputStream);
            // COMPUTE_MAXS makes ASM recompute max stack and locals, since filters may change the
            // instructions.
            ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
            // The two empty overrides make those identifier checks do nothing; the adapter's other
            // checks stay in force.
            ClassVisitor visitor = new AltCheckClassAdapter(writer) {
                @Override
                public void checkIdentifier(String name, String msg) {
                }

                @Override
                public void checkMethodIdentifier(String name, String msg) {
                }
            };
            // Set before the filters build their visitors, so makeVisitor and the visitors can
            // read it through getCurrentEntry.
            currentEntry = entry;
            for (Filter f : filters) {
                visitor = f.makeVisitor(visitor);
            }
            // The class name is captured only when the entry has none yet.
            if (currentEntry.getClassName() == null) {
                // NameCapture is wrapped last, so it is outermost and records the class name as
                // read, before any filter renames it.
                visitor = new NameCapture(visitor);
            }
            reader.accept(visitor, ClassReader.EXPAND_FRAMES);
            return writer.toByteArray();
        } finally {
            inputStream.close();
        }
    }

    public void preVisit(Entry entry, boolean isLibrary) throws IOException {
        EmptyVisitor visitor = new EmptyVisitor();
        ClassVisitor chain = visitor;
        currentEntry = entry;
        for (Filter f : filters) {
            chain = isLibrary ? f.makeLibPreVisitor(chain) : f.makePreVisitor(chain);
        }
        // If every filter returned the chain unchanged, the class is not parsed at all and its
        // name is not captured.
        if (chain != visitor) {
            ClassVisitor capture = new NameCapture(chain);
            InputStream inputStream = entry.getInputStream();
            try {
                ClassReader reader = new ClassReader(inputStream);
                reader.accept(capture, 0);
            } finally {
                inputStream.close();
            }
        }
    }

    public void afterPreVisit() {
        currentEntry = null;
        for (Filter f : filters) {
            f.afterPreVisit();
        }
    }

    public void beforePreVisit() {
        for (Filter f : filters) {
            f.beforePreVisit();
        }
    }

    public void afterVisit() {
        currentEntry = null;
        for (Filter f : filters) {
            f.afterVisit();
        }
    }

    public Filter locateFilterByName(String name) {
        return filterNames.get(name);
    }

    public Entry getCurrentEntry() {
        return currentEntry;
    }

    /**
     * Names without a dot are looked up in this package, so RetroNumber loads
     * com.sun.tools.linker.filters.RetroNumber. A fresh instance is always created, but when its
     * name is already registered the registered instance is returned instead. Any load or
     * instantiation failure becomes a RuntimeException.
     */
    public Filter locateFilterByClass(String filterClass) {
        Filter result;

        try {
            Class filterClazz = (filterClass.contains(".") ? Class.forName(filterClass) :
                    Class.forName("com.sun.tools.linker.filters." + filterClass));
            result = (Filter) filterClazz.newInstance();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e.getMessage(), e);
        } catch (InstantiationException e) {
            throw new RuntimeException(e.getMessage(), e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
        if (filterNames.containsKey(result.getName())) {
            result = filterNames.get(result.getName());
        }

        return result;
    }

    private class NameCapture extends ClassAdapter {

        private NameCapture(ClassVisitor cv) {
            super(cv);
        }

        @Override
        public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
            currentEntry.setClassName(name);
            super.visit(version, access, name, signature, superName, interfaces);
        }
    }
}
