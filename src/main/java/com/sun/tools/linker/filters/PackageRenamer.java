/*
 * Renames packages in every type reference of a class. afterPreVisit reads the mappings from
 * properties, so they are in place before any visitor remaps, and each type name is mapped through
 * the longest registered package prefix.
 */
package com.sun.tools.linker.filters;

import java.util.HashMap;
import java.util.Map;

import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.commons.Remapper;
import org.objectweb.asm.commons.RemappingClassAdapter;

public class PackageRenamer extends AbstractFilter {
    Map<String, String> packageMap = new HashMap<String, String>();

    private static final String KEY_PREFIX = "packagerenamer.";
    private static final String KEY_PACKAGE_PREFIX = "packagerenamer.rename.";

    @Override
    public String getName() {
        return "PackageRenamer";
    }

    @Override
    public void afterPreVisit() {
        for (Map.Entry<String, String> entry : properties.entrySet()) {
            String key = entry.getKey();
            // The prefix test ignores case, but the package part keeps its case: key
            // packagerenamer.rename.com.foo with value org.bar maps com/foo to org/bar.
            if (key.toLowerCase().startsWith(KEY_PREFIX) && key.toLowerCase().startsWith(KEY_PACKAGE_PREFIX)) {
                String fromPackageName = key.substring(KEY_PACKAGE_PREFIX.length()).replace('.', '/');
                String toPackageName = entry.getValue().replace('.', '/');
                debug(String.format("Mapping package '%s' to '%s'%n", fromPackageName, toPackageName));
                packageMap.put(fromPackageName, toPackageName);
            }
        }
    }

    @Override
    public ClassVisitor makeVisitor(ClassVisitor chain) {
        return new RemappingClassAdapter(chain, new Remapper() {
            public String map(String typeName) {
                String longestKey = null;
                for (String key : packageMap.keySet()) {
                    // The key must be followed by '/', so com/foo/sub/X becomes org/bar/sub/X,
                    // while com/foobar/X and com/foo itself are left alone; if com/foo/sub is also
                    // mapped, the longer key wins.
                    if (typeName.startsWith(key) &&
                            typeName.startsWith("/", key.length()) &&
                            (longestKey == null || key.length() > longestKey.length())) {
                        longestKey = key;
                    }
                }
                return longestKey == null ? typeName : packageMap.get(longestKey) + typeName.substring(longestKey.length());
            }
        });
    }
}
