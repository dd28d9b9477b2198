/*
 * Gathers source and library paths, filter names and key/value properties through its setters.
 * executeFilters then runs the FilterChain in two phases: each class entry of the libraries and
 * then of the sources is previsited, and afterwards each source entry is visited and written.
 * Class files are stored under the internal name read back from the rewritten bytes, and other
 * source files are copied as they are. Output goes into one zip archive when destFile is set, or
 * else into files below destDir. Zip files opened while listing entries stay open in archives
 * until the write loop ends.
 */
package com.sun.tools.linker;

import com.sun.tools.linker.filters.FilterChain;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.objectweb.asm.ClassReader;

/**
 * Reads sources and libraries, runs them through the filter chain and writes the rewritten sources.
 */
public class Linker {

    private final FilterChain filterChain = new FilterChain();
    private final List<File> sources = new ArrayList<File>();
    private final List<File> libraries = new ArrayList<File>();
    /**
     * Settings handed to the chain; a later configure call or setDebug overwrites an earlier value
     * for the same key.
     */
    private final Map<String, String> properties = new HashMap<String, String>();
    /**
     * Zip files opened by entries; they must stay open until every entry has been read, then
     * executeFilters closes and clears them.
     */
    private final List<ZipFile> archives = new ArrayList<ZipFile>();
    private File destDir;
    /**
     * When set, it takes precedence over destDir.
     */
    private File destFile;
    private boolean verbose;

    public void addFilters(String filters) {
        // Names are split on commas and whitespace, so "A, B C" adds A, B and C; a leading
        // separator yields an empty first name, which the length check skips.
        for (String name : filters.split("[,\\s]+")) {
            if (name.length() > 0) {
                filterChain.addByClass(name);
            }
        }
    }

    public void addFile(String path) {
        sources.add(new File(path));
    }

    public void addLibrary(String path) {
        libraries.add(new File(path));
    }

    public void setJdkDir(String jdkDir) {
        List<Entry> files = new ArrayList<Entry>();
        // walk gives names relative to jdkDir at any depth, so each .jar or .zip found below it is
        // joined back onto jdkDir; other files are ignored.
        walk(new File(jdkDir), "", files);
        for (Entry entry : files) {
            if (isArchive(entry.getName())) {
                libraries.add(new File(jdkDir, entry.getName()));
            }
        }
    }

    public void setDestDir(String destDir) {
        this.destDir = new File(destDir);
    }

    public void setDestFile(String destFile) {
        this.destFile = new File(destFile);
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    public void setDebug(boolean debug) {
        // Passing false leaves an earlier debug key in place, and filters test only whether the
        // key exists, so even debug=false from a properties file turns debug on.
        if (debug) {
            properties.put("debug", "true");
        }
    }

    public void configureFromFile(File file) throws IOException {
        Properties fileProperties = new Properties();
        InputStream in = new FileInputStream(file);
        fileProperties.load(in);
        in.close();
        configureFromProperties(fileProperties);
    }

    public void configureFromProperties(Properties newProperties) {
        // Only entries whose key and value are both strings are copied, each overwriting an
        // existing key.
        for (String key : newProperties.stringPropertyNames()) {
            properties.put(key, newProperties.getProperty(key));
        }
    }

    /**
     * Previsits libraries and then sources, and then writes every source class under its new name
     * and copies every other source file.
     */
    public void executeFilters() throws IOException {
        ZipOutputStream jar = null;
        try {
            // Source entries are listed once and kept, because the previsit loop and the write
            // loop walk the same list.
            List<Entry> sourceEntries = entries(sources);
            // Properties must reach the filters before any phase hook runs.
            filterChain.setProperties(properties);
            filterChain.beforePreVisit();
            // Libraries are previsited before sources so filters know the library classes when
            // they see the sources; library entries are never written.
            for (Entry entry : entries(libraries)) {
                if (isClass(entry)) {
                    filterChain.preVisit(entry, true);
                }
            }
            for (Entry entry : sourceEntries) {
                if (isClass(entry)) {
                    filterChain.preVisit(entry, false);
                }
            }
            // Filters set up what the visit needs here; RetroEnum and RetroIterable, for example,
            // fill their Renamer maps in this hook.
            filterChain.afterPreVisit();
            jar = destFile == null ? null : new ZipOutputStream(new FileOutputStream(destFile));
            for (Entry entry : sourceEntries) {
                String name = entry.getName();
                byte[] bytes;
                if (isClass(entry)) {
                    bytes = filterChain.visit(entry);
                    // The name comes from the rewritten bytes, so a renaming filter moves the
                    // file: a class renamed to a/B is written as a/B.class whatever its input path
                    // was.
                    name = new ClassReader(bytes).getClassName() + ".class";
                    if (verbose) {
                        System.out.println("Writing " + name);
                    }
                } else {
                    // Non-class source files, including those inside archives, are copied
                    // unchanged under their entry name.
                    bytes = Entry.read(entry.getInputStream());
                }
                if (jar != null) {
                    jar.putNextEntry(new ZipEntry(name));
                    jar.write(bytes);
                } else {
                    File file = new File(destDir, name);
                    // Entry names carry their folders, such as a/b/C.class, so the parent folders
                    // are made first.
                    file.getParentFile().mkdirs();
                    OutputStream out = new FileOutputStream(file);
                    out.write(bytes);
                    out.close();
                }
            }
        } finally {
            // Runs even if a filter fails, so the output and each input archive are closed;
            // clearing archives lets a later run start empty.
            if (jar != null) {
                jar.close();
            }
            for (ZipFile archive : archives) {
                archive.close();
            }
            archives.clear();
        }
        // Reached only when the whole write loop succeeded.
        filterChain.afterVisit();
    }

    private static boolean isClass(Entry entry) {
        // Decided by file name suffix alone.
        return entry.getName().endsWith(".class");
    }

    private static boolean isArchive(String name) {
        return name.endsWith(".jar") || name.endsWith(".zip");
    }

    /**
     * A folder gives every file below it, an archive its entries, and any other file itself;
     * archives stay open until the filters have run.
     */
    private List<Entry> entries(List<File> files) throws IOException {
        List<Entry> entries = new ArrayList<Entry>();
        for (File file : files) {
            if (file.isDirectory()) {
                walk(file, "", entries);
            } else if (isArchive(file.getName())) {
                // Each zip is recorded in archives before its entries are read, so executeFilters
                // closes it even if listing fails later.
                ZipFile zip = new ZipFile(file);
                archives.add(zip);
                for (ZipEntry zipEntry : Collections.list(zip.entries())) {
                    if (!zipEntry.isDirectory()) {
                        // The Entry keeps the zip and the entry name so getInputStream can open it
                        // later.
                        entries.add(new Entry(file, zipEntry.getName(), zip));
                    }
                }
            } else {
                // A single file is named by its bare name, so it is written at the top level of
                // the output.
                entries.add(new Entry(file, file.getName(), null));
            }
        }
        return entries;
    }

    /**
     * Recurses depth first, adding a "/" after each folder name, so dir/a/b/C.class becomes
     * a/b/C.class; folders give no entry of their own, and the order follows listFiles.
     */
    private static void walk(File dir, String prefix, List<Entry> entries) {
        for (File file : dir.listFiles()) {
            if (file.isDirectory()) {
                walk(file, prefix + file.getName() + "/", entries);
            } else {
                entries.add(new Entry(file, prefix + file.getName(), null));
            }
        }
    }
}
