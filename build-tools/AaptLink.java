// Build step (run by exec-maven-plugin as a single-file Java program): unpacks the AAR dependencies, puts their
// classes on the class path, rewrites their res for Debian's aapt (v1), runs aapt to make the R classes of every
// package with one set of ids plus the resource package Robolectric loads, and writes Robolectric's test_config.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * All state is static: main fills arg before anything reads it, and macros must hold every
 * library's definitions before rewrite runs, since rewrite substitutes from that map.
 */
public class AaptLink {
    /**
     * Only the first '=' of each argument splits it, so a value may itself contain '='.
     */
    static Map<String, String> arg = new HashMap<>();
    /**
     * A name defined in several folders keeps the body from the last folder read, in sorted
     * AAR-name order.
     */
    static Map<String, String> macros = new HashMap<>();

    public static void main(String[] args) throws Exception {
        for (String a : args) { int i = a.indexOf('='); arg.put(a.substring(0, i), a.substring(i + 1)); }
        Path work = Paths.get(arg.get("work"));
        List<Path> aars = list(arg.get("aars"));
        // Test AARs only add classes to the test class path; their manifests and res are not read.
        for (Path aar : list(arg.get("testAars"))) unpack(aar, work, Paths.get(arg.get("testClasses")));
        List<String> packages = new ArrayList<>();
        // Sorted by AAR file name, so folder numbering and the -S order match on every run.
        Map<String, Path> resDirs = new TreeMap<>();
        for (Path aar : aars) {
            Path dir = unpack(aar, work, Paths.get(arg.get("classes")));
            Path manifest = dir.resolve("AndroidManifest.xml");
            if (Files.exists(manifest)) {
                // Takes the first package attribute in the manifest text; a package already listed
                // is not added twice.
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(read(manifest));
                if (m.find() && !packages.contains(m.group(1))) packages.add(m.group(1));
            }
            if (Files.isDirectory(dir.resolve("res"))) resDirs.put(name(aar), dir.resolve("res"));
        }
        // Collected from all folders first, so a macro defined in one library resolves in any
        // other.
        for (Path res : resDirs.values()) collectMacros(res);
        List<String> first = Arrays.asList(arg.getOrDefault("first", "").split(","));
        List<String> order = new ArrayList<>();
        // Names containing '.' + entry + '-' for an entry of 'first' lead, in that argument's
        // order; e.g. first=b with x.a-1 and x.b-2 gives x.b-2, then x.a-1.
        for (String f : first) for (String n : resDirs.keySet()) if (n.contains("." + f + "-") && !order.contains(n)) order.add(n);
        for (String n : resDirs.keySet()) if (!order.contains(n)) order.add(n);
        Path rewritten = work.resolve("res");
        // Cleared each run so folders of AARs no longer present are not passed to aapt.
        deleteTree(rewritten);
        Path appRes = work.resolve("app-res").resolve("res");
        List<String> navigation = stageAppRes(Paths.get(arg.get("res")), appRes);
        // The app res is the first -S; aapt lets the leftmost folder win a clash, and
        // --auto-add-overlay lets later folders add resources the earlier ones lack.
        List<String> cmd = new ArrayList<>(Arrays.asList(arg.getOrDefault("aapt", "aapt"), "package", "-f", "-m",
                "--auto-add-overlay", "-J", work.resolve("r").toString(), "-M", arg.get("manifest"), "-I", arg.get("framework"),
                "-F", arg.get("apk"), "-S", appRes.toString()));
        int i = 0;
        for (String n : order) {
            // A three-digit index keeps folder names unique and ordered, e.g. 000-x.b-2/res.
            Path out = rewritten.resolve(String.format("%03d-%s", i++, n)).resolve("res");
            rewrite(resDirs.get(n), out);
            cmd.add("-S");
            cmd.add(out.toString());
        }
        // Appended without the duplicate check used for manifest packages.
        for (String p : arg.getOrDefault("extraPackages", "").split(",")) if (!p.isEmpty()) packages.add(p);
        cmd.add("--extra-packages");
        // aapt writes an R.java with the same ids under each of these packages.
        cmd.add(String.join(":", packages));
        // Emptied so R files of packages that are gone are not copied into gen.
        deleteTree(work.resolve("r"));
        Files.createDirectories(work.resolve("r"));
        Files.write(work.resolve("aapt-command.txt"), String.join(" ", cmd).getBytes(StandardCharsets.UTF_8));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // A failing aapt stops the build before gen or the config file is touched.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        // only changed R files are written, so that the compiler leaves the others alone
        Path gen = Paths.get(arg.get("gen"));
        try (Stream<Path> s = Files.walk(work.resolve("r"))) {
            for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                // Added first, so the comparison below sees the final file.
                addNavigationClass(f, navigation);
                Path target = gen.resolve(work.resolve("r").relativize(f).toString());
                if (Files.exists(target) && Arrays.equals(Files.readAllBytes(f), Files.readAllBytes(target))) continue;
                Files.createDirectories(target.getParent());
                Files.copy(f, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        Path config = Paths.get(arg.get("config"));
        Files.createDirectories(config.getParent());
        // Points at the manifest and apk given to aapt and at the app's own res folder, not the
        // staged copy.
        Files.write(config, ("android_merged_manifest=" + arg.get("manifest") + "\nandroid_resource_apk=" + arg.get("apk")
                + "\nandroid_merged_resources=" + arg.get("res") + "\n").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A null or missing folder gives an empty list, otherwise its .aar files sorted by path.
     */
    static List<Path> list(String dir) throws IOException {
        if (dir == null || !Files.isDirectory(Paths.get(dir))) return new ArrayList<>();
        try (Stream<Path> s = Files.list(Paths.get(dir))) {
            return s.filter(f -> f.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
    }

    static String name(Path aar) { return aar.getFileName().toString().replaceAll("\\.aar$", ""); }

    /** Unzips an AAR once, and extracts its classes.jar and libs/*.jar (without META-INF, but for Kotlin module files) into classes. */
    static Path unpack(Path aar, Path work, Path classes) throws IOException {
        Path dir = work.resolve("unpacked").resolve(name(aar));
        Path done = dir.resolve(".done");
        // The .done marker is written after the unzip, so an interrupted unzip is deleted and
        // redone next run.
        if (!Files.exists(done)) {
            deleteTree(dir);
            unzip(Files.newInputStream(aar), dir, e -> true);
            Files.write(done, new byte[0]);
        }
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        if (Files.isDirectory(dir.resolve("libs"))) try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
            s.filter(f -> f.toString().endsWith(".jar")).forEach(jars::add);
        }
        // This marker lives in the target class folder, so extraction runs once per target, and
        // classes and testClasses keep separate markers.
        Path extracted = classes.resolve("META-INF").resolve("aar").resolve(name(aar));
        if (Files.exists(extracted)) return dir;
        for (Path jar : jars)
            unzip(Files.newInputStream(jar), classes, e -> !e.startsWith("META-INF/") || e.endsWith(".kotlin_module"));
        Files.createDirectories(extracted.getParent());
        Files.write(extracted, new byte[0]);
        return dir;
    }

    interface Filter { boolean take(String entry); }

    static void unzip(InputStream in, Path to, Filter filter) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new BufferedInputStream(in))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                if (e.isDirectory() || !filter.take(e.getName())) continue;
                Path out = to.resolve(e.getName()).normalize();
                // An entry whose normalized path leaves the target folder, such as one starting
                // with ../, is skipped.
                if (!out.startsWith(to)) continue;
                Files.createDirectories(out.getParent());
                // Copies only the current entry, as the zip stream ends at the entry's boundary.
                Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void collectMacros(Path res) throws IOException {
        try (Stream<Path> s = Files.walk(res)) {
            // Only .xml files whose folder name starts with values.
            for (Path f : s.filter(f -> f.getParent().getFileName().toString().startsWith("values") && f.toString().endsWith(".xml")).collect(Collectors.toList())) {
                // A body may span lines but holds no '<'.
                Matcher m = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>").matcher(read(f));
                while (m.find()) macros.put(m.group(1), m.group(2).trim());
            }
        }
    }

    static final Pattern QUALIFIED_V = Pattern.compile("-v(\\d+)$");

    /** Copies res, rewriting what aapt v1 cannot read; folders for API 30 and above are left out. */
    static void rewrite(Path res, Path out) throws IOException {
        try (Stream<Path> s = Files.walk(res)) {
            for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                String folder = f.getParent().getFileName().toString();
                Matcher v = QUALIFIED_V.matcher(folder);
                // Folders for level 30 and up are dropped: values-v31 is skipped, layout-v21 kept.
                if (v.find() && Integer.parseInt(v.group(1)) >= 30) continue;
                Path target = out.resolve(res.relativize(f).toString());
                Files.createDirectories(target.getParent());
                if (!f.toString().endsWith(".xml")) { Files.copy(f, target, StandardCopyOption.REPLACE_EXISTING); continue; }
                String x = read(f);
                // Replaces references in attribute values (before a quote) and element text
                // (between tags); the required quote or '<' keeps macro foo from matching
                // @macro/foobar.
                for (Map.Entry<String, String> m : macros.entrySet()) x = x.replace("@macro/" + m.getKey() + "\"", m.getValue() + "\"").replace(">@macro/" + m.getKey() + "<", ">" + m.getValue() + "<");
                if (folder.startsWith("values")) {
                    x = x.replaceAll("<macro name=\"[^\"]+\">[^<]*</macro>", "");
                    // Both empty forms of an id declaration become an id item.
                    x = x.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                    x = x.replaceAll("<id name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
                    // A dimen ending in % becomes a fraction item, e.g. 50% keeps its body but
                    // gets type dimen and format fraction.
                    x = x.replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
                    // The lStar declaration becomes a local float attribute named android_lStar.
                    x = x.replaceAll("<attr name=\"android:lStar\"\\s*/>", "<attr name=\"android_lStar\" format=\"float\"/>");
                    // Every other self-closing attr naming an android: attribute loses its format,
                    // leaving a bare reference.
                    Matcher a = Pattern.compile("<attr\\s[^>]*name=\"android:[^>]*/>").matcher(x);
                    StringBuffer sb = new StringBuffer();
                    while (a.find()) a.appendReplacement(sb, Matcher.quoteReplacement(a.group().replaceAll("\\s+format=\"[^\"]*\"", "")));
                    x = a.appendTail(sb).toString();
                } else {
                    // Outside values, @id/ references become @+id/, so aapt creates an id on first
                    // use.
                    x = x.replaceAll("\"@id/", "\"@+id/");
                }
                Files.write(target, x.getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /**
     * aapt v1 knows no res/navigation: the app's graphs are compiled as res/xml (NavInflater reads both alike), each
     * "@navigation/x" reference becomes "@xml/x", and addNavigationClass gives every R an R.navigation with the same ids.
     */
    static List<String> stageAppRes(Path res, Path out) throws IOException {
        // Clears app-res, the parent of out, so stale staged files go.
        deleteTree(out.getParent());
        List<String> navigation = new ArrayList<>();
        try (Stream<Path> s = Files.walk(res)) {
            for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                String rel = res.relativize(f).toString();
                if (rel.startsWith("navigation")) {
                    rel = "xml" + rel.substring("navigation".length());
                    navigation.add(f.getFileName().toString().replaceAll("\\.xml$", ""));
                }
                Path target = out.resolve(rel);
                Files.createDirectories(target.getParent());
                if (!f.toString().endsWith(".xml")) { Files.copy(f, target, StandardCopyOption.REPLACE_EXISTING); continue; }
                Files.write(target, read(f).replace("\"@navigation/", "\"@xml/").getBytes(StandardCharsets.UTF_8));
            }
        }
        return navigation;
    }

    static void addNavigationClass(Path rJava, List<String> navigation) throws IOException {
        // Nothing to do without graphs or for files other than R.java.
        if (navigation.isEmpty() || !rJava.toString().endsWith("R.java")) return;
        String r = read(rJava);
        // Relies on aapt's four-space indentation of nested classes; an R without an xml class is
        // left unchanged.
        int at = r.indexOf("    public static final class xml {");
        if (at < 0) return;
        // The first four-space closing brace after that point ends the xml class, since its fields
        // are indented eight spaces.
        String xml = r.substring(at, r.indexOf("    }", at));
        StringBuilder fields = new StringBuilder();
        for (String n : navigation) {
            Matcher m = Pattern.compile("public static final int " + Pattern.quote(n) + "=(0x[0-9a-f]+);").matcher(xml);
            // A graph name with no matching xml field gets no navigation field.
            if (m.find()) fields.append("        public static final int ").append(n).append("=").append(m.group(1)).append(";\n");
        }
        // Inserted before the xml class, reusing its values so R.navigation.main equals
        // R.xml.main.
        r = r.substring(0, at) + "    public static final class navigation {\n" + fields + "    }\n" + r.substring(at);
        Files.write(rJava, r.getBytes(StandardCharsets.UTF_8));
    }

    static String read(Path f) throws IOException { return new String(Files.readAllBytes(f), StandardCharsets.UTF_8); }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse path order deletes children before their folders, so each folder is empty
            // when removed.
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }
}
