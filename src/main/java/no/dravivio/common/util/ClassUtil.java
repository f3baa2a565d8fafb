package no.dravivio.common.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.StringTokenizer;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

import no.dravivio.common.Logger;

/**
 * Finds classes on the class path.
 */
public class ClassUtil {

    private static final Logger log = Logger.getLogger(ClassUtil.class);

    /**
     * @return the entries (directories and jars) of the class path, with the jars named
     *         by the Class-Path of a jar's manifest
     */
    public static List<File> getEffectiveClasspath() {
        List<File> res = new ArrayList<File>();
        // Entries are split at the platform's path separator (':' or ';').
        StringTokenizer st = new StringTokenizer(System.getProperty("java.class.path"), File.pathSeparator);
        while (st.hasMoreTokens()) {
            add(new File(st.nextToken()), res);
        }
        return res;
    }

    private static void add(File f, List<File> res) {
        // Skipping entries already listed stops manifests that name each other from recursing for
        // ever. Paths that do not exist are dropped.
        if (res.contains(f) || !f.exists()) {
            return;
        }
        res.add(f);
        // Every file is taken as a jar. A file that is not one is logged and stays in the list.
        if (f.isFile()) {
            try {
                JarFile jar = new JarFile(f);
                Manifest mf = jar.getManifest();
                // The manifest is already read, so the jar can be closed before its attributes are
                // used.
                jar.close();
                String cp = mf == null ? null : mf.getMainAttributes().getValue("Class-Path");
                if (cp != null) {
                    // Class-Path entries are separated by spaces and are relative to the jar's own
                    // directory.
                    StringTokenizer st = new StringTokenizer(cp);
                    while (st.hasMoreTokens()) {
                        add(new File(f.getParentFile(), st.nextToken()), res);
                    }
                }
            } catch (IOException e) {
                log.warn("Unable to read " + f, e);
            }
        }
    }

    /** @return the names of all classes in a class path entry */
    public static List<String> getClassNames(File entry) {
        List<String> res = new ArrayList<String>();
        if (entry.isDirectory()) {
            listDir(entry, "", res);
        } else {
            try {
                JarFile jar = new JarFile(entry);
                Enumeration<? extends ZipEntry> e = jar.entries();
                while (e.hasMoreElements()) {
                    String name = e.nextElement().getName();
                    if (name.endsWith(".class")) {
                        // Drops ".class" (6 characters) and turns slashes into dots: a/b/C.class
                        // becomes a.b.C. Nested classes keep their $.
                        res.add(name.substring(0, name.length() - 6).replace('/', '.'));
                    }
                }
                jar.close();
            } catch (IOException e) {
                log.warn("Unable to read " + entry, e);
            }
        }
        return res;
    }

    private static void listDir(File dir, String pkg, List<String> res) {
        File[] files = dir.listFiles();
        // listFiles returns null for a directory it cannot read, and that directory is then
        // skipped.
        for (int i = 0; files != null && i < files.length; i++) {
            String name = files[i].getName();
            if (files[i].isDirectory()) {
                // Each directory level adds its name and a dot to the package prefix.
                listDir(files[i], pkg + name + ".", res);
            } else if (name.endsWith(".class")) {
                res.add(pkg + name.substring(0, name.length() - 6));
            }
        }
    }

    /**
     * @param jarPattern regular expression the path of a jar must match to be searched
     * @param baseName name of the interface or class
     * @return the names of the classes in the matching jars that implement or extend it
     */
    public static List<String> getImplementorsInClasspath(String jarPattern, String baseName) {
        List<String> res = new ArrayList<String>();
        Class base;
        try {
            base = Class.forName(baseName);
        } catch (ClassNotFoundException e) {
            // An unknown base name is reported as an unchecked exception.
            throw new IllegalArgumentException("No such class: " + baseName);
        }
        for (File entry : getEffectiveClasspath()) {
            // Only jars are searched, never directories. The pattern must match the whole path, as
            // String.matches requires.
            if (!entry.isFile() || !entry.getPath().matches(jarPattern)) {
                continue;
            }
            for (String name : getClassNames(entry)) {
                try {
                    // Passing false loads without initialising, so static initialisers of scanned
                    // classes do not run.
                    Class c = Class.forName(name, false, ClassUtil.class.getClassLoader());
                    // The base class itself is left out.
                    if (base.isAssignableFrom(c) && !c.equals(base)) {
                        res.add(name);
                    }
                } catch (Throwable t) {
                    // classes that can not be loaded here are no implementors
                }
            }
        }
        return res;
    }
}
