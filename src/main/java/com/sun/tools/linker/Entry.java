/*
 * Wraps one input file for the linker. When archive is null it is a plain file on disk; otherwise
 * it is a named entry inside an open ZipFile. It also holds a class name slot that callers may
 * fill, and a helper that drains a stream into a byte array.
 */
package com.sun.tools.linker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipFile;

/**
 * One file of a source or library, read from a folder, an archive or a single file.
 */
public class Entry {

    private final File file;
    private final String name;
    private final ZipFile archive;
    private String className;

    public Entry(File file, String name, ZipFile archive) {
        this.file = file;
        this.name = name;
        this.archive = archive;
    }

    public String getName() {
        return name;
    }

    public InputStream getInputStream() throws IOException {
        // With an archive the name is looked up again as a zip entry, so it must match the entry
        // name exactly, and the ZipFile must still be open.
        return archive == null ? new FileInputStream(file) : archive.getInputStream(archive.getEntry(name));
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    static byte[] read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies in chunks of up to 8192 bytes until the stream reports its end.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            // The caller's stream is closed here even when reading fails, so read takes ownership
            // of it.
            in.close();
        }
    }
}
