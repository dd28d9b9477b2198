/*
 * Ant task that gathers its attributes and nested paths into one Linker and runs that Linker's
 * filters. Most setters forward their value to the Linker at once, as Ant applies each attribute.
 * Nested library and source paths, the default filter set, the config file and the properties are
 * applied only in execute, in that order, just before executeFilters. IOExceptions from
 * configuration or filtering surface as BuildException, so Ant fails the build.
 */
package com.sun.tools.linker.ant;

import com.sun.tools.linker.Linker;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.Path;

public class ManglerTask extends Task {

    private Linker linker;
    /**
     * dest and src are used only for the progress message in execute; they stay empty when the
     * attributes are absent.
     */
    private String dest = "";
    private String src = "";
    private boolean quiet = false;
    /**
     * Set by setFilters; when it is still false at execute, the FxDefault filter set is added
     * instead.
     */
    private boolean filtersSet = false;
    private File config;
    private Path userLibs;
    private Path sources;
    private Properties properties;

    public ManglerTask() {
        linker = new Linker();
    }

    public void setProperties(Properties properties) {
        this.properties = properties;
    }

    public void setConfig(File config) {
        this.config = config;
    }

    public void setFilters(String filters) {
        filtersSet = true;
        linker.addFilters(filters);
    }

    public void setSource(String source) {
        linker.addFile(source);
        src = source;
    }

    public void setDest(String destDir) {
        log("The dest attribute is deprecated, use destDir instead");
        setDestDir(destDir);
    }

    public void setDestDir(String destDir) {
        linker.setDestDir(destDir);
        dest = destDir;
    }

    public void setDestFile(String destFile) {
        linker.setDestFile(destFile);
        dest = destFile;
    }

    /**
     * Ant calls this once per nested libraries element; each call adds a fresh child to one shared
     * Path, so the entries of every element end up in userLibs.
     */
    public Path createLibraries() {
        if (userLibs == null) {
            userLibs = new Path(getProject());
        }
        return userLibs.createPath();
    }

    public Path createSources() {
        if (sources == null) {
            sources = new Path(getProject());
        }
        return sources.createPath();
    }

    public void setJdk(String jdkDir) {
        linker.setJdkDir(jdkDir);
    }

    public void setVerbose(boolean verbose) {
        linker.setVerbose(verbose);
    }

    public void setDebug(boolean debug) {
        linker.setDebug(debug);
    }

    public void setQuiet(boolean q) {
        quiet = q;
    }

    public void execute() throws BuildException {
        if (userLibs != null) {
            // Each element's string form goes to the Linker as a library; source elements below go
            // through addFile, the same call setSource uses.
            for (Iterator i = userLibs.iterator(); i.hasNext(); ) {
                linker.addLibrary(i.next().toString());
            }
        }
        if (sources != null) {
            for (Iterator i = sources.iterator(); i.hasNext();) {
                linker.addFile(i.next().toString());
            }
        }

        if (!quiet) {
            log("Mangle files from " + src + " to " + dest);
        }
        if (!filtersSet) {
            if (!quiet) {
                log("Using default filter set FxDefault");
            }
            linker.addFilters("FxDefault");
        }

        if (config != null) {
            try {
                linker.configureFromFile(config);
            } catch (IOException e) {
                throw new BuildException(e.getMessage(), e);
            }
        }

        if (properties != null) {
            linker.configureFromProperties(properties);
        }

        try {
            linker.executeFilters();
        } catch (IOException e) {
            throw new BuildException(e);
        }
    }
}
