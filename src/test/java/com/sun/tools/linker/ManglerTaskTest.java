/*
 * Builds small Ant projects in a temporary folder that run ManglerTask on the compiled sample and
 * linkage classes. It then inspects the written class files as text and runs their main method in
 * an isolated class loader. Most tests compare that output with the output of the unmangled
 * sample.Main, so they check both what was removed and that behaviour is unchanged.
 */
package com.sun.tools.linker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;
import java.util.regex.Pattern;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs ManglerTask from Ant build files on the sample classes, and runs what it writes.
 */
public class ManglerTaskTest {

    /**
     * Class path that holds the compiled test sources, including the sample and linkage packages.
     */
    private static final File CLASSES = new File("target/test-classes");
    /**
     * Starts with a bar so that it can be appended to another pattern as extra alternatives. It
     * matches the names of the generic signature and annotation attributes.
     */
    private static final String GENERICS_AND_ANNOTATIONS = "|Signature|LocalVariableTypeTable|Runtime(Inv|V)isible|AnnotationDefault";
    /**
     * LocalVariable also matches LocalVariableTypeTable, and StackMap also matches StackMapTable.
     * Appending GENERICS_AND_ANNOTATIONS forms one alternation.
     */
    private static final String DEBUG_AND_FRAMES = "SourceFile|LineNumberTable|LocalVariable|StackMap";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    // Runs the elements in a build file where ${tmp} is the temporary folder, and returns the log.
    private String ant(String elements) throws IOException {
        File build = new File(folder.getRoot(), "build.xml");
        // Each call writes a fresh project with one target named t and a taskdef for mangler,
        // overwriting the previous build.xml.
        Files.write(build.toPath(), ("<project><taskdef name='mangler' classname='com.sun.tools.linker.ant.ManglerTask'/>"
                + "<target name='t'>" + elements + "</target></project>").getBytes("UTF-8"));
        Project project = new Project();
        // ${classes} is an absolute path, so the build file resolves it the same way whatever the
        // project base directory is.
        project.setProperty("classes", CLASSES.getAbsolutePath());
        project.setProperty("tmp", folder.getRoot().getPath());
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        DefaultLogger logger = new DefaultLogger();
        logger.setOutputPrintStream(new PrintStream(log));
        // The info level lets the task's info messages reach the returned log, and the quiet test
        // depends on them.
        logger.setMessageOutputLevel(Project.MSG_INFO);
        project.addBuildListener(logger);
        project.init();
        ProjectHelper.configureProject(project, build);
        // A BuildException from the task propagates out of this method, which the failure test
        // relies on.
        project.executeTarget("t");
        return log.toString();
    }

    private String mangleSample(String dest, String attributes) throws IOException {
        return ant("<mangler source='${classes}/sample' destdir='${tmp}/" + dest + "' " + attributes + "/>");
    }

    private File out(String name) {
        return new File(folder.getRoot(), name);
    }

    // Runs a main class from the path and the runtime classes, assertions off, and returns its output.
    private static String run(String main, File... path) throws Exception {
        // One extra slot is kept for target/classes, where the runtime helper classes that
        // rewritten code calls are found.
        URL[] urls = new URL[path.length + 1];
        for (int i = 0; i < path.length; i++) {
            urls[i] = path[i].toURI().toURL();
        }
        urls[path.length] = new File("target/classes").toURI().toURL();
        // With a null parent only the bootstrap classes and the given URLs are visible. The test's
        // own copy of sample classes therefore cannot hide the rewritten ones.
        URLClassLoader loader = new URLClassLoader(urls, null);
        // Both the reference run and the rewritten run keep assertions off, so the sample's assert
        // is skipped in each and both print 0 for it.
        loader.setDefaultAssertionStatus(false);
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is swapped only for the call and restored in finally, even when main throws
        // through invoke.
        System.setOut(new PrintStream(printed));
        try {
            loader.loadClass(main).getMethod("main", String[].class).invoke(null, (Object) new String[0]);
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }

    private static void assertRunsAsTheSample(String main, File... path) throws Exception {
        // The reference output always comes from the unmangled sample.Main on the test class path.
        assertEquals(run("sample.Main", CLASSES), run(main, path));
    }

    private void assertNoSampleClassHas(String dest, String regex) throws IOException {
        for (File file : new File(out(dest), "sample").listFiles()) {
            // ISO-8859-1 maps every byte to one char, so the binary class files can be searched
            // for constant-pool names without decoding errors.
            String text = new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
            assertFalse(file + " has " + regex, Pattern.compile(regex).matcher(text).find());
        }
    }

    private static int version(File file) throws IOException {
        // Bytes 6 and 7 of a class file hold the major version, and byte 7 alone holds it when it
        // is below 256.
        return Files.readAllBytes(file.toPath())[7];
    }

    @Test
    public void readsFoldersJarsAndClassFilesWithFiltersGivenByNameOrClass() throws Exception {
        // Builds a jar of the sample, then mangles a folder, a jar, a single class file and a jar
        // into a jar. Filters are named by short name or by full class name.
        ant("<jar destfile='${tmp}/in.jar' basedir='${classes}' includes='sample/**'/>"
                + "<mangler source='${classes}/sample' destdir='${tmp}/dir' filters='RetroStringBuilder'/>"
                + "<mangler source='${tmp}/in.jar' destdir='${tmp}/jar' filters='com.sun.tools.linker.filters.RetroStringBuilder'/>"
                + "<mangler source='${classes}/sample/Main.class' destdir='${tmp}/class' filters='RetroStringBuilder'/>"
                + "<mangler source='${tmp}/in.jar' destfile='${tmp}/out.jar' filters='RetroStringBuilder'/>"
                + "<unzip src='${tmp}/out.jar' dest='${tmp}/unzipped'/>");
        for (String dest : new String[] {"dir", "jar", "class", "unzipped"}) {
            assertNoSampleClassHas(dest, "java/lang/StringBuilder");
        }
        assertRunsAsTheSample("sample.Main", out("dir"));
        assertRunsAsTheSample("sample.Main", out("jar"));
        // Only Main.class is written for the single-file source, so the other sample classes come
        // from CLASSES, which is searched after the output.
        assertRunsAsTheSample("sample.Main", out("class"), CLASSES);
        assertRunsAsTheSample("sample.Main", out("out.jar"));
    }

    @Test
    public void movesThePackagesNamedInTheConfigFile() throws Exception {
        // The Java string's newline separates the two properties in the written file.
        ant("<echo file='${tmp}/rename.properties'>packagerenamer.rename.sample=x.y\npackagerenamer.rename.sample.Main=z</echo>"
                + "<mangler destdir='${tmp}/out' filters='PackageRenamer' config='${tmp}/rename.properties'>"
                + "<sources><pathelement location='${classes}/sample'/></sources></mangler>");
        // The test expects the package moved to x.y with nothing left under sample.
        assertFalse(out("out/sample").exists());
        assertRunsAsTheSample("x.y.Main", out("out"));
    }

    @Test
    public void failsForAMissingConfigFileOrAnUnknownFilter() {
        // A missing config file and an unknown filter name both fail the build, and the message
        // names the offending input.
        BuildException e = assertThrows(BuildException.class, () -> mangleSample("out", "config='${tmp}/missing.properties'"));
        assertTrue(e.getMessage(), e.getMessage().contains("missing.properties"));
        e = assertThrows(BuildException.class, () -> mangleSample("out", "filters='RetroNothing'"));
        assertTrue(e.getMessage(), e.getMessage().contains("RetroNothing"));
    }

    @Test
    public void quietDropsTheLogLinesOfTheTask() throws Exception {
        String log = mangleSample("out", "");
        // Without quiet the task logs its source and the default filter set, FxDefault.
        assertTrue(log, log.contains("Mangle files from") && log.contains("Using default filter set FxDefault"));
        log = mangleSample("out", "quiet='true'");
        assertFalse(log, log.contains("Mangle files from") || log.contains("Using default filter set"));
    }

    @Test
    public void replacesNumberAndComparable() throws Exception {
        mangleSample("out", "filters='RetroNumber, RetroComparable'");
        assertNoSampleClassHas("out", "java/lang/(Number|Comparable)");
        assertRunsAsTheSample("sample.Main", out("out"));
    }

    @Test
    public void dropsTheBridgeThatWouldCollide() throws Exception {
        mangleSample("out", "filters='RetroNumber'");
        // Only the output folder is on this loader, so Box is the rewritten class.
        URLClassLoader loader = new URLClassLoader(new URL[] {out("out").toURI().toURL()}, null);
        // After RetroNumber, put(Number) and the compiler's bridge put(Object) would share one
        // signature. The test expects a single public put(Object) to remain.
        assertEquals("[public void sample.Main$Box.put(java.lang.Object)]",
                java.util.Arrays.toString(loader.loadClass("sample.Main$Box").getDeclaredMethods()));
    }

    @Test
    public void verifyLinkageWarnsForClassesFoundNowhere() throws Exception {
        ByteArrayOutputStream warnings = new ByteArrayOutputStream();
        StreamHandler handler = new StreamHandler(warnings, new SimpleFormatter());
        // Warnings are captured from the linker logger, and the handler is removed once both
        // builds have run.
        Logger logger = Logger.getLogger("linker");
        logger.addHandler(handler);
        String mangler = "<mangler destdir='${tmp}/out' filters='VerifyLinkage'><sources><pathelement location='${classes}/linkage/A.class'/>"
                + "<pathelement location='${classes}/linkage/B.class'/></sources>";
        // The library jar is placed under tmp/jdk/lib so that it serves both as an explicit
        // library here and as part of the jdk folder later.
        ant("<jar destfile='${tmp}/jdk/lib/lib.jar' basedir='${classes}' includes='linkage/Lib.class'/>"
                + mangler + "<libraries><pathelement location='${tmp}/jdk/lib/lib.jar'/></libraries></mangler>");
        handler.flush();
        String withLibrary = warnings.toString();
        warnings.reset();
        // Runs two manglers in one build: one with no libraries and one given only the jdk folder.
        ant(mangler + "</mangler>" + mangler.replace("<mangler", "<mangler jdk='${tmp}/jdk'") + "</mangler>");
        handler.flush();
        logger.removeHandler(handler);
        assertTrue(withLibrary, withLibrary.contains("Class linkage/A references unknown class linkage/Missing")
                && withLibrary.contains("Class linkage/B references unknown class java/lang/System"));
        // Lib is known from the library and B is a source class, so neither is reported as
        // unknown. The lowercase "class" prefix matches only the referenced class, never the
        // warning's subject.
        assertFalse(withLibrary, withLibrary.contains("class linkage/Lib") || withLibrary.contains("class linkage/B"));
        // Splitting into two parts means "class linkage/Lib" occurs exactly once. Only the run
        // without libraries reports it, because the jdk run finds lib.jar under jdk/lib.
        assertEquals(warnings.toString(), 2, warnings.toString().split("class linkage/Lib").length);
        // Output is still written despite the warnings.
        assertTrue(out("out/linkage/B.class").exists());
    }

    @Test
    public void defaultSetWritesVersion47WithoutJava5AndRuns() throws Exception {
        mangleSample("out", "");
        // The default set must remove Java 5 library types, assertion-status lookups, boxing
        // valueOf descriptors such as (I)Ljava/lang/Integer;, and the generics and annotation
        // attributes.
        assertNoSampleClassHas("out", "java/lang/(Enum|Iterable|Number|Comparable|StringBuilder)|desiredAssertionStatus"
                + "|\\([ZBCSIJFD]\\)Ljava/lang/(Boolean|Byte|Character|Short|Integer|Long|Float|Double);" + GENERICS_AND_ANNOTATIONS);
        for (File file : out("out/sample").listFiles()) {
            // Every written sample class must carry major version 47.
            assertEquals(47, version(file));
        }
        assertRunsAsTheSample("sample.Main", out("out"));
    }

    @Test
    public void stripDropsDebugDataFramesSignaturesAndAnnotations() throws Exception {
        mangleSample("both", "filters='Strip,FxDefault'");
        mangleSample("strip", "filters='Strip'");
        assertNoSampleClassHas("both", DEBUG_AND_FRAMES + GENERICS_AND_ANNOTATIONS);
        assertNoSampleClassHas("strip", DEBUG_AND_FRAMES + GENERICS_AND_ANNOTATIONS);
        // Strip alone leaves the class version unchanged.
        assertEquals(version(new File(CLASSES, "sample/Main.class")), version(out("strip/sample/Main.class")));
        assertRunsAsTheSample("sample.Main", out("both"));
    }
}
