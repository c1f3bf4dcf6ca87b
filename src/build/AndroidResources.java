/*
 * Prepares Android libraries and resources for a plain Java build in one fixed sequence. main
 * parses key=value arguments and wipes the work directory. It then unpacks every AAR, copies the
 * classes of their jars into the class output directories, and rewrites the unpacked values XML so
 * aapt accepts it. Last, it runs aapt to produce R sources and a resource APK, and writes a test
 * properties file. Each Aar record carries the class bytes collected by extractClasses, which
 * referencesR scans to decide which library packages get their own R class. Outputs go through
 * writeIfChanged or syncTree, so files whose bytes are unchanged keep their timestamps.
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Build step run by Maven (exec-maven-plugin, generate-sources) as a single-file Java program.
 *
 * <ol>
 *   <li>unpacks every AAR that maven-dependency-plugin copied (compile and test closure);</li>
 *   <li>puts the classes of each AAR's classes.jar (and libs/*.jar) into target/classes (compile
 *       scope AARs) or target/test-classes (test-only AARs such as androidx.test:monitor), so that
 *       javac and surefire see them;</li>
 *   <li>runs Debian's aapt over src/main/res plus every AAR's res/, against framework-res.apk,
 *       producing R.java for the app package and for every library package whose classes use an
 *       R class, and the resource APK that Robolectric loads;</li>
 *   <li>writes com/android/tools/test_config.properties into target/test-classes.</li>
 * </ol>
 *
 * Arguments are key=value pairs, see {@link #main}.
 */
public final class AndroidResources {
    /**
     * Finds the first package="..." attribute in a manifest's raw text; group 1 is the package
     * name, read without parsing the XML.
     */
    private static final Pattern PACKAGE = Pattern.compile("\\bpackage\\s*=\\s*\"([^\"]+)\"");

    public static void main(String[] args) throws Exception {
        // Each argument is split at its first '=', so a value may itself contain '='; a repeated
        // key keeps its last value. Only aapt (the aapt found on the PATH by default) and verbose
        // (false by default) are optional; req rejects every other missing key.
        Map<String, String> a = new HashMap<>();
        for (String arg : args) {
            int eq = arg.indexOf('=');
            if (eq < 0) {
                throw new IllegalArgumentException("expected key=value, got " + arg);
            }
            a.put(arg.substring(0, eq), arg.substring(eq + 1));
        }
        Path aarFiles = Paths.get(req(a, "aarFiles"));           // copied compile-scope AARs
        Path testAarFiles = Paths.get(req(a, "testAarFiles"));   // copied test-only AARs
        Path work = Paths.get(req(a, "workDir"));                // unpacked AARs
        Path classes = Paths.get(req(a, "classesDir"));
        Path testClasses = Paths.get(req(a, "testClassesDir"));
        Path manifest = Paths.get(req(a, "manifest"));
        Path res = Paths.get(req(a, "resDir"));
        Path assets = Paths.get(req(a, "assetsDir"));
        Path rDir = Paths.get(req(a, "rDir"));
        Path apk = Paths.get(req(a, "resourceApk"));
        String aapt = a.getOrDefault("aapt", "aapt");
        String frameworkRes = req(a, "frameworkRes");
        String appPackage = req(a, "package");
        boolean verbose = Boolean.parseBoolean(a.getOrDefault("verbose", "false"));

        // Checked before anything is deleted or unpacked, so a missing framework APK fails the
        // build without touching the work directory.
        if (!Files.isRegularFile(Paths.get(frameworkRes))) {
            throw new IllegalStateException(frameworkRes + " missing: apt-get install android-framework-res aapt");
        }

        // Starts from an empty work directory on every run, so AARs dropped from the dependencies
        // leave no unpacked files behind, and fixValues always edits freshly unpacked XML rather
        // than its own earlier output.
        deleteTree(work);
        List<Aar> aars = unpackAll(aarFiles, work.resolve("main"));
        List<Aar> testAars = unpackAll(testAarFiles, work.resolve("test"));

        // owners maps each jar entry name to the first compile AAR that supplied it and is shared
        // by all compile AARs; dups counts ignored entries per AAR and is a sorted map so the
        // verbose report comes out in a stable order.
        Map<String, String> owners = new HashMap<>();
        Map<String, Integer> dups = new java.util.TreeMap<>();
        for (Aar aar : aars) {
            extractClasses(aar, classes, owners, dups);
        }
        for (Aar aar : testAars) {
            // Each test-only AAR gets a fresh owner map, so its duplicates are tracked only among
            // its own jars, not against the compile AARs or other test AARs.
            extractClasses(aar, testClasses, new HashMap<>(), dups);
        }
        if (verbose) {
            dups.forEach((k, n) -> System.out.println("[android] " + n + " duplicate entries ignored: " + k));
        }

        // library packages whose classes reference <package>/R or <package>/R$...
        Set<String> libPackages = new TreeSet<>();
        // Only compile AARs whose manifest yielded a package are candidates for a library R class.
        for (Aar aar : aars) {
            if (aar.pkg != null) {
                libPackages.add(aar.pkg);
            }
        }
        Set<String> extraPackages = new TreeSet<>();
        // A package is kept when the classes of any compile AAR reference its R class, whether
        // that is the library's own code or another library's; a package no class references gets
        // no R class.
        for (Aar aar : aars) {
            for (String pkg : libPackages) {
                if (aar.referencesR(pkg)) {
                    extraPackages.add(pkg);
                }
            }
        }
        // The app package's R class comes from the manifest passed with -M, so it is never listed
        // among the extra packages.
        extraPackages.remove(appPackage);

        // Must run after unpacking and before aapt, since it edits the unpacked res/values files
        // that aapt reads through the -S arguments.
        int stripped = fixValues(res, aars);
        if (verbose) {
            System.out.println("[android] " + stripped + " duplicate attr definitions turned into references");
        }

        List<String> cmd = new ArrayList<>(Arrays.asList(aapt, "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-S", res.toString()));
        // The app's res comes first, then the compile AARs in the sorted order unpackAll returned;
        // test-only AARs add classes but never resources.
        for (Aar aar : aars) {
            if (Files.isDirectory(aar.dir.resolve("res"))) {
                cmd.add("-S");
                cmd.add(aar.dir.resolve("res").toString());
            }
        }
        // R sources are first generated under the work directory, which deleteTree empties each
        // run, and only then mirrored into rDir by syncTree.
        Path rTmp = work.resolve("r");
        Files.createDirectories(rTmp);
        // toAbsolutePath gives a parent even for a bare file name such as app.apk, where getParent
        // alone would return null.
        Files.createDirectories(apk.toAbsolutePath().getParent());
        if (Files.isDirectory(assets)) {
            cmd.add("-A");
            cmd.add(assets.toString());
        }
        cmd.addAll(Arrays.asList("-I", frameworkRes, "-J", rTmp.toString()));
        // The extra packages go to aapt as one colon-separated list, e.g.
        // androidx.appcompat:androidx.core, each getting an R class besides the app's.
        if (!extraPackages.isEmpty()) {
            cmd.add("--extra-packages");
            cmd.add(String.join(":", extraPackages));
        }
        cmd.addAll(Arrays.asList("-F", apk.toString()));
        if (verbose) {
            System.out.println("[android] " + String.join(" ", cmd));
        }
        // inheritIO sends aapt's output straight to the build log; a nonzero exit code aborts
        // before any R.java or the config file is updated.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        int rc = p.waitFor();
        if (rc != 0) {
            throw new IllegalStateException("aapt failed with exit code " + rc + ": " + String.join(" ", cmd));
        }
        // changed counts both rewritten and deleted R files, as shown in the verbose summary.
        int changed = syncTree(rTmp, rDir);

        Path cfg = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        // Absolute paths are written, so the tests find the APK and manifest whatever their
        // working directory is.
        String props = "android_resource_apk=" + apk.toAbsolutePath() + "\n"
                + "android_merged_manifest=" + manifest.toAbsolutePath() + "\n"
                + "android_custom_package=" + appPackage + "\n";
        writeIfChanged(cfg, props.getBytes(StandardCharsets.UTF_8));
        if (verbose) {
            System.out.println("[android] " + aars.size() + " AARs (+" + testAars.size() + " test), "
                    + extraPackages.size() + " library R classes, " + changed + " R.java files updated");
        }
    }

    /**
     * One unpacked AAR: name is its file name without .aar, dir holds its manifest, res/ and
     * jars/, and pkg is the manifest package or null when none was found. classFiles is filled by
     * extractClasses with every .class entry, including duplicates that were not copied.
     */
    private static final class Aar {
        final String name;
        final Path dir;
        final String pkg;
        final List<byte[]> classFiles = new ArrayList<>();

        Aar(String name, Path dir, String pkg) {
            this.name = name;
            this.dir = dir;
            this.pkg = pkg;
        }

        /**
         * Only meaningful after extractClasses has filled classFiles; before that it always
         * returns false. Dots become slashes to match the internal class names in class files,
         * e.g. androidx.core gives androidx/core/R.
         */
        boolean referencesR(String pkg) {
            byte[] needle = (pkg.replace('.', '/') + "/R").getBytes(StandardCharsets.UTF_8);
            for (byte[] c : classFiles) {
                if (indexOfRef(c, needle)) {
                    return true;
                }
            }
            return false;
        }
    }

    /** true if the class file contains needle followed by '$' or ';' or end of a constant. */
    private static boolean indexOfRef(byte[] hay, byte[] needle) {
        // Plain byte search: at each start offset the needle is compared byte by byte, and the
        // byte after a full match decides. With needle androidx/core/R, the bytes
        // androidx/core/R$id and Landroidx/core/R; both match, but androidx/core/Res does not,
        // since 's' is none of the accepted bytes. The loop stops one byte early so hay[i +
        // needle.length] always exists.
        outer:
        for (int i = 0; i <= hay.length - needle.length - 1; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            byte next = hay[i + needle.length];
            // '$' starts a nested class such as R$string, ';' ends a type descriptor, and a byte
            // below 32 covers the tag byte of the next constant-pool entry after a bare class
            // name.
            if (next == '$' || next == ';' || next < 32) {
                return true;
            }
        }
        return false;
    }

    /**
     * Makes the AARs' values XML digestible for aapt (v1), which, unlike Gradle's resource merger,
     * fails with "Attribute X already defined with incompatible format" when two resource sets
     * both define the same enum/flag attr (e.g. com.android.support:support-compat 28 and
     * androidx.core:core both define fontStyle; appcompat-v7 28 and androidx appcompat both define
     * showAsAction). The first definition (app res, then AARs in sorted order, so androidx.* before
     * com.android.support.*) is kept; later ones become references ({@code <attr name="X"/>})
     * inside declare-styleable, or are dropped at top level. Also rewrites the aapt2-only
     * {@code <id name="x"/>} to {@code <item type="id" name="x"/>}.
     */
    private static int fixValues(Path appRes, List<Aar> aars) throws Exception {
        // defined holds attr names already given a format or values, starting with the app's own
        // res; a later definition of any name in this set is stripped.
        Set<String> defined = new HashSet<>();
        for (Path f : valuesFiles(appRes)) {
            Element root = parse(f).getDocumentElement();
            for (Element parent : attrParents(root)) {
                for (Element attr : children(parent, "attr")) {
                    if (isAttrDefinition(attr)) {
                        defined.add(attr.getAttribute("name"));
                    }
                }
            }
        }
        int stripped = 0;
        // AARs are visited in the order unpackAll sorted them, which decides which library keeps a
        // shared definition.
        for (Aar aar : aars) {
            // mine collects this AAR's new definitions and joins defined only after all its files,
            // so one attr defined in several values folders of the same AAR (say values/ and
            // values-v21/) is kept in each.
            Set<String> mine = new HashSet<>();
            for (Path f : valuesFiles(aar.dir.resolve("res"))) {
                Document doc = parse(f);
                Element root = doc.getDocumentElement();
                boolean changed = false;
                // The renamed element keeps its name attribute, so <id name="x"/> becomes <item
                // name="x" type="id"/>.
                for (Element id : children(root, "id")) {
                    Element item = (Element) doc.renameNode(id, null, "item");
                    item.setAttribute("type", "id");
                    changed = true;
                }
                for (Element parent : attrParents(root)) {
                    for (Element attr : children(parent, "attr")) {
                        if (!isAttrDefinition(attr)) {
                            continue;
                        }
                        String name = attr.getAttribute("name");
                        if (!defined.contains(name)) {
                            mine.add(name);
                            continue;
                        }
                        // A top-level duplicate is dropped outright; one inside a
                        // declare-styleable must stay so the styleable still lists the attr, so it
                        // loses its enum/flag children and its format and becomes a reference.
                        if (parent == root) {
                            root.removeChild(attr);
                        } else {
                            while (attr.getFirstChild() != null) {
                                attr.removeChild(attr.getFirstChild());
                            }
                            attr.removeAttribute("format");
                        }
                        // stripped counts both cases; e.g. if three AARs define showAsAction, the
                        // first keeps it and stripped grows by 2.
                        changed = true;
                        stripped++;
                    }
                }
                // Only modified files are written back, over the unpacked copy; the AAR files
                // themselves are never rewritten.
                if (changed) {
                    Transformer t = TransformerFactory.newInstance().newTransformer();
                    t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
                    doc.setXmlStandalone(true);
                    t.transform(new DOMSource(doc), new StreamResult(f.toFile()));
                }
            }
            defined.addAll(mine);
        }
        return stripped;
    }

    /**
     * An attr counts as a definition when it has a format or any child element (enum or flag
     * values); a bare <attr name="x"/> is only a reference. Names starting with android: and attrs
     * without a name are never definitions.
     */
    private static boolean isAttrDefinition(Element attr) {
        String name = attr.getAttribute("name");
        if (name.isEmpty() || name.startsWith("android:")) {
            return false;
        }
        return attr.hasAttribute("format") || !children(attr, null).isEmpty();
    }

    /**
     * Attrs can be defined directly under <resources> or inside a declare-styleable, so both kinds
     * of parent are returned, the root first.
     */
    private static List<Element> attrParents(Element root) {
        List<Element> out = new ArrayList<>();
        out.add(root);
        out.addAll(children(root, "declare-styleable"));
        return out;
    }

    /** Element children of parent, all of them if tag is null (a snapshot, safe to modify). */
    private static List<Element> children(Element parent, String tag) {
        List<Element> out = new ArrayList<>();
        NodeList nl = parent.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            Node n = nl.item(i);
            // Only element nodes count, so whitespace text and comments between tags are ignored.
            if (n instanceof Element && (tag == null || tag.equals(((Element) n).getTagName()))) {
                out.add((Element) n);
            }
        }
        return out;
    }

    private static Document parse(Path f) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        return dbf.newDocumentBuilder().parse(f.toFile());
    }

    private static List<Path> valuesFiles(Path res) throws IOException {
        if (!Files.isDirectory(res)) {
            return new ArrayList<>();
        }
        try (Stream<Path> s = Files.walk(res, 2)) {
            return s.filter(f -> f.getParent().getFileName().toString().startsWith("values")
                    && f.getFileName().toString().endsWith(".xml")).sorted().collect(Collectors.toList());
        }
    }

    /**
     * A missing input folder yields no AARs. AARs are taken in file-name order, which sets the
     * order downstream: class ownership, attr definitions and the -S arguments.
     */
    private static List<Aar> unpackAll(Path from, Path to) throws IOException {
        List<Aar> out = new ArrayList<>();
        if (!Files.isDirectory(from)) {
            return out;
        }
        List<Path> files;
        try (Stream<Path> s = Files.list(from)) {
            files = s.filter(f -> f.getFileName().toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        for (Path f : files) {
            String name = f.getFileName().toString().replaceFirst("\\.aar$", "");
            Path dir = to.resolve(name);
            Files.createDirectories(dir);
            String pkg = null;
            List<byte[]> jars = new ArrayList<>();
            // Only the manifest and res/ entries are written out as they are; jars are held in
            // memory and written afterwards under numbered names, so extractClasses need not know
            // the AAR's own layout.
            try (ZipInputStream zin = new ZipInputStream(Files.newInputStream(f))) {
                for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                    String n = e.getName();
                    if (e.isDirectory() || n.contains("..")) {
                        continue;
                    }
                    byte[] data = zin.readAllBytes();
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        jars.add(data);
                    } else if (n.equals("AndroidManifest.xml")) {
                        Matcher m = PACKAGE.matcher(new String(data, StandardCharsets.UTF_8));
                        // A manifest without a package attribute leaves pkg null, which keeps the
                        // AAR out of libPackages.
                        pkg = m.find() ? m.group(1) : null;
                        write(dir.resolve(n), data);
                    } else if (n.startsWith("res/")) {
                        write(dir.resolve(n), data);
                    }
                }
            }
            Aar aar = new Aar(name, dir, pkg);
            for (int i = 0; i < jars.size(); i++) {
                // Jars are numbered in the order they appeared in the AAR, giving jars/0.jar,
                // jars/1.jar and so on.
                Path jar = dir.resolve("jars/" + i + ".jar");
                write(jar, jars.get(i));
            }
            out.add(aar);
        }
        return out;
    }

    /**
     * Copies every entry of the AAR's numbered jars into dest, not only classes, skipping META-INF
     * and any name already owned; owners and dups come from the caller so ownership spans AARs.
     */
    private static void extractClasses(Aar aar, Path dest, Map<String, String> owners,
            Map<String, Integer> dups) throws IOException {
        Path jars = aar.dir.resolve("jars");
        if (!Files.isDirectory(jars)) {
            return;
        }
        List<Path> list;
        try (Stream<Path> s = Files.list(jars)) {
            list = s.sorted().collect(Collectors.toList());
        }
        for (Path jar : list) {
            try (ZipInputStream zin = new ZipInputStream(Files.newInputStream(jar))) {
                for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                    String n = e.getName();
                    if (e.isDirectory() || n.startsWith("META-INF/") || n.contains("..")) {
                        continue;
                    }
                    byte[] data = zin.readAllBytes();
                    // Every class file is kept in memory for referencesR, even one whose copy is
                    // skipped below as a duplicate.
                    if (n.endsWith(".class")) {
                        aar.classFiles.add(data);
                    }
                    // putIfAbsent returns null for the first AAR to ship an entry name; later ones
                    // see that owner and are only counted, under a key naming both AARs so each
                    // pair is reported once with its count.
                    String owner = owners.putIfAbsent(n, aar.name);
                    if (owner != null) {
                        // e.g. androidx.versionedparcelable.* is in both com.android.support:versionedparcelable
                        // and androidx.versionedparcelable:versionedparcelable: the first AAR (sorted) wins
                        dups.merge(aar.name + " (kept " + owner + ")", 1, Integer::sum);
                        continue;
                    }
                    // Unchanged classes keep their timestamps between builds.
                    writeIfChanged(dest.resolve(n), data);
                }
            }
        }
    }

    /**
     * Mirrors from into to, touching only files whose content differs (so javac's staleness check
     * does not recompile everything on each build) and deleting files that are no longer produced.
     */
    private static int syncTree(Path from, Path to) throws IOException {
        int changed = 0;
        Set<Path> wanted = new HashSet<>();
        List<Path> files;
        try (Stream<Path> s = Files.walk(from)) {
            files = s.filter(Files::isRegularFile).collect(Collectors.toList());
        }
        for (Path f : files) {
            // The relative path is turned into a string before resolving, so from and to need not
            // share a file system provider.
            Path target = to.resolve(from.relativize(f).toString());
            // Targets are kept as absolute, normalized paths so the deletion pass matches them
            // whatever form to was given in.
            wanted.add(target.toAbsolutePath().normalize());
            if (writeIfChanged(target, Files.readAllBytes(f))) {
                changed++;
            }
        }
        if (Files.isDirectory(to)) {
            List<Path> existing;
            try (Stream<Path> s = Files.walk(to)) {
                existing = s.filter(Files::isRegularFile).collect(Collectors.toList());
            }
            // Example: if aapt now writes two R.java files and rDir also holds one for a package
            // no longer produced, that stale file is deleted and counted too. Emptied folders are
            // left in place.
            for (Path f : existing) {
                if (!wanted.contains(f.toAbsolutePath().normalize())) {
                    Files.delete(f);
                    changed++;
                }
            }
        }
        return changed;
    }

    private static boolean writeIfChanged(Path p, byte[] data) throws IOException {
        // The size check comes first, so a file of a different length is rewritten without being
        // read. The boolean result is what syncTree counts.
        if (Files.isRegularFile(p) && Files.size(p) == data.length && Arrays.equals(Files.readAllBytes(p), data)) {
            return false;
        }
        write(p, data);
        return true;
    }

    private static void write(Path p, byte[] data) throws IOException {
        Files.createDirectories(p.getParent());
        Files.write(p, data);
    }

    private static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) {
            return;
        }
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order puts every path after its children, so each folder is already empty
            // when it is deleted.
            for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) {
                Files.delete(x);
            }
        }
    }

    private static String req(Map<String, String> a, String k) {
        String v = a.get(k);
        // An empty value counts as missing, e.g. resDir= fails just like leaving resDir out.
        if (v == null || v.isEmpty()) {
            throw new IllegalArgumentException("missing argument " + k + "=...");
        }
        return v;
    }

    private AndroidResources() {
    }
}
