/*
 * AndroidRes: the "Android Gradle plugin" part of a plain Maven build, in one
 * single-file Java program (JDK 17, no dependencies; run as `java AndroidRes.java`).
 *
 * Called by exec-maven-plugin in generate-sources. It
 *  1. reads `mvn dependency:list` output (with absolute file names) and takes
 *     every *.aar in it;
 *  2. unpacks each AAR's classes.jar (+ libs/*.jar) into target/classes
 *     (compile/runtime AARs) or target/test-classes (test AARs), so that
 *     kotlinc, javac and surefire see them without any class path tricks;
 *  3. copies each AAR's res/ into target/android/res/<lib>, rewritten so
 *     that Debian's aapt v1 (Android 10, framework API 29) accepts it
 *     (see Sanitizer below), and merges assets/;
 *  4. merges the library manifests into the app manifest (small merger:
 *     application components, permissions, ${applicationId});
 *  5. runs aapt package (app res first, then libraries in dependency-list
 *     order = first wins) -> target/android/resources.ap_ + R.txt;
 *  6. writes R.java for the app package and for every library package
 *     (only the symbols listed in the library's R.txt, values from the final
 *     table), re-adding styleable entries of framework attributes newer than
 *     API 29 (android:lStar...) with their real ids from android-all;
 *  7. writes com/android/tools/test_config.properties into test-classes
 *     so that Robolectric uses the compiled resources (binary mode).
 *
 * Options are --key=value (defaults in main()): basedir, deps, out, classes, test-classes, gen,
 * manifest, res (comma list), assets, aapt, framework, max-api (29), min-sdk, target-sdk,
 * app-r (true: write the app's R.java), pin-r (comma list of R.java files whose ids are pinned), check-r
 * (comma list of R.java files compared with aapt's ids), sanitize-app (true), verbose.
 */

import java.io.*;
import java.lang.reflect.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.nio.file.attribute.FileTime;
import java.security.MessageDigest;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.*;
import javax.xml.transform.stream.*;
import org.w3c.dom.*;

public class AndroidRes {
  static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
  static final String AAPT_NS = "http://schemas.android.com/aapt";
  static final String TOOLS_NS = "http://schemas.android.com/tools";
  static final int VERSION = 1; // bump when changing output format (invalidates the cache)

  static Map<String, String> opts = new HashMap<>();
  static boolean verbose;

  static String opt(String k, String def) {
    String v = opts.get(k);
    if (v == null && def == null) throw new IllegalArgumentException("missing --" + k);
    return v == null ? def : v;
  }

  static void log(String s) { System.out.println("[android-res] " + s); }

  static void warn(String s) { System.out.println("[android-res] WARNING: " + s); }

  // ---------------------------------------------------------------- model
  static class Aar {
    String group, artifact, version, scope;
    Path file;
    String key; // unique directory name
    String pkg; // manifest package
    byte[] manifest;
    byte[] rTxt;
    Map<String, byte[]> res = new TreeMap<>(); // "values/values.xml" -> bytes
    Map<String, byte[]> assets = new TreeMap<>();
    boolean test() { return scope.equals("test"); }
  }

  public static void main(String[] args) throws Exception {
    for (String a : args) {
      if (!a.startsWith("--")) throw new IllegalArgumentException(a);
      int eq = a.indexOf('=');
      opts.put(a.substring(2, eq < 0 ? a.length() : eq), eq < 0 ? "true" : a.substring(eq + 1));
    }
    verbose = Boolean.parseBoolean(opt("verbose", "false"));
    Path base = Paths.get(opt("basedir", ".")).toAbsolutePath().normalize();
    Path deps = base.resolve(opt("deps", "target/android/dependencies.txt"));
    Path out = base.resolve(opt("out", "target/android"));
    Path classes = base.resolve(opt("classes", "target/classes"));
    Path testClasses = base.resolve(opt("test-classes", "target/test-classes"));
    Path gen = base.resolve(opt("gen", "target/generated-sources/android-r"));
    Path appManifest = base.resolve(opt("manifest", "src/main/AndroidManifest.xml"));
    List<Path> appRes = new ArrayList<>();
    for (String r : opt("res", "src/main/res").split(",")) if (Files.isDirectory(base.resolve(r.trim()))) appRes.add(base.resolve(r.trim()));
    Path appAssets = base.resolve(opt("assets", "src/main/assets"));
    Path framework = Paths.get(opt("framework", "/usr/share/android-framework-res/framework-res.apk"));
    String aapt = opt("aapt", "aapt");
    int maxApi = Integer.parseInt(opt("max-api", "29"));
    String minSdk = opt("min-sdk", "21"), targetSdk = opt("target-sdk", "35");
    boolean appR = Boolean.parseBoolean(opt("app-r", "true"));
    String checkR = opt("check-r", "");
    String pinR = opt("pin-r", "");
    boolean sanitizeApp = Boolean.parseBoolean(opt("sanitize-app", "true"));

    if (!Files.exists(framework)) throw new IllegalStateException(framework + " missing: apt-get install android-framework-res");

    // ---- inputs fingerprint: skip everything when nothing changed
    List<String[]> depLines = readDependencyList(deps);
    MessageDigest md = MessageDigest.getInstance("SHA-256");
    md.update(("v" + VERSION + String.join(" ", args)).getBytes());
    md.update(Files.readAllBytes(deps));
    Path self = base.resolve(opt("self", "tools/AndroidRes.java"));
    List<Path> inputs = new ArrayList<>(concat(appRes, List.of(appManifest, appAssets, self)));
    for (String r : (pinR + "," + checkR).split(",")) if (!r.isBlank()) inputs.add(base.resolve(r.trim()));
    for (Path p : inputs) fingerprint(md, p);
    String fp = HexFormat.of().formatHex(md.digest());
    Path stamp = out.resolve("fingerprint"), classesStamp = classes.resolve("META-INF/android-res.stamp"),
        testStamp = testClasses.resolve("META-INF/android-res.stamp");
    if (Files.exists(stamp) && Files.readString(stamp).equals(fp) && Files.exists(classesStamp)
        && Files.readString(classesStamp).equals(fp) && Files.exists(testStamp)
        && Files.readString(testStamp).equals(fp) && Files.exists(out.resolve("resources.ap_"))) {
      log("up to date");
      return;
    }
    long t0 = System.currentTimeMillis();

    // ---- read the AARs
    List<Aar> aars = new ArrayList<>();
    Path androidJar = null;
    Set<String> keys = new HashSet<>();
    for (String[] d : depLines) {
      String g = d[0], a = d[1], type = d[2], v = d[3], scope = d[4];
      Path f = Paths.get(d[5]);
      if (a.equals("android-all") || a.equals("android-all-instrumented")) androidJar = f;
      if (!type.equals("aar")) continue;
      Aar x = new Aar();
      x.group = g; x.artifact = a; x.version = v; x.scope = scope; x.file = f;
      x.key = a;
      if (!keys.add(x.key)) { x.key = g + "." + a; keys.add(x.key); }
      readAar(x);
      aars.add(x);
    }
    log(aars.size() + " AARs (" + aars.stream().filter(Aar::test).count() + " test-only)");

    // ---- 2. classes
    extractClasses(aars.stream().filter(x -> !x.test()).toList(), classes);
    extractClasses(aars.stream().filter(Aar::test).toList(), testClasses);

    // ---- 3. resources + assets
    Framework fw = new Framework(aapt, framework);
    Sanitizer san = new Sanitizer(fw, maxApi);
    san.collectMacros(aars);
    for (Path r : appRes) san.collectMacros(r);
    Path resOut = out.resolve("res");
    deleteTree(resOut);
    if (sanitizeApp) { // the app's own res goes through the same rewrite (its public.xml is kept as is)
      List<Path> sanitized = new ArrayList<>();
      for (int i = 0; i < appRes.size(); i++) {
        Aar app = new Aar();
        app.key = "_app" + i;
        Path root = appRes.get(i);
        try (Stream<Path> st = Files.walk(root)) {
          for (Path f : st.filter(Files::isRegularFile).toList()) app.res.put(root.relativize(f).toString().replace(File.separatorChar, '/'), Files.readAllBytes(f));
        }
        Path dir = resOut.resolve(app.key);
        san.write(app, dir);
        sanitized.add(dir);
      }
      appRes = sanitized;
    }
    List<Path> libResDirs = new ArrayList<>();
    for (Aar x : aars) {
      if (x.res.isEmpty()) continue;
      Path dir = resOut.resolve(x.key);
      san.write(x, dir);
      libResDirs.add(dir);
    }
    Path assetsOut = out.resolve("assets");
    deleteTree(assetsOut);
    Files.createDirectories(assetsOut);
    for (Aar x : aars) for (var e : x.assets.entrySet()) write(assetsOut.resolve(e.getKey()), e.getValue());
    if (Files.isDirectory(appAssets)) copyTree(appAssets, assetsOut);
    san.report();

    // ---- 4. manifest
    String appPkg = manifestPackage(Files.readAllBytes(appManifest));
    Path merged = out.resolve("AndroidManifest.xml");
    new ManifestMerger(appPkg, fw, minSdk, targetSdk).merge(appManifest, aars, merged);

    // ---- 5. aapt
    Path apk = out.resolve("resources.ap_");
    List<Path> resDirs = concat(appRes, libResDirs);
    if (!pinR.isEmpty()) {
      // ids of a committed R.java: pass 1 learns which of its names exist, pass 2 pins them
      runAapt(aapt, out, merged, framework, assetsOut, apk, minSdk, targetSdk, resDirs, "pass1-");
      Path pins = resOut.resolve("_pins");
      Map<String, Map<String, Integer>> committed = new TreeMap<>();
      for (String r : pinR.split(",")) RJava.parse(base.resolve(r.trim())).forEach((t, f) -> committed.computeIfAbsent(t, k -> new TreeMap<>()).putAll(f));
      writePins(committed, resourceNames(aapt, out.resolve("pass1-resources.ap_")), pins);
      resDirs = concat(List.of(pins), resDirs);
    }
    runAapt(aapt, out, merged, framework, assetsOut, apk, minSdk, targetSdk, resDirs, "");

    // ---- 6. R classes
    Symbols table = Symbols.parse(Files.readAllLines(out.resolve("R.txt")));
    table.addMissingFrameworkAttrs(san.droppedStyleableAttrs, androidJar);
    deleteTree(gen);
    Map<String, Symbols> perPackage = new TreeMap<>();
    for (Aar x : aars) {
      if (x.pkg == null || x.rTxt == null || x.pkg.equals(appPkg)) continue;
      Symbols want = Symbols.parse(new String(x.rTxt, StandardCharsets.UTF_8).lines().toList());
      perPackage.computeIfAbsent(x.pkg, k -> new Symbols()).addNamesFrom(want);
    }
    int missing = 0;
    for (var e : perPackage.entrySet()) {
      if (e.getValue().isEmpty()) continue;
      missing += table.writeRJava(e.getKey(), e.getValue(), gen);
    }
    if (appR) table.writeRJava(appPkg, null, gen);
    if (missing > 0) warn(missing + " library R.txt symbols are not in the final table (resources only in dropped -v" + (maxApi + 1) + "+ folders?); their R fields are 0; list in " + out.resolve("missing-symbols.txt"));
    Files.write(out.resolve("missing-symbols.txt"), Symbols.missingLog);
    if (!checkR.isEmpty()) for (String r : checkR.split(",")) table.check(base.resolve(r.trim()));

    // ---- 7. Robolectric
    Properties props = new Properties();
    props.setProperty("android_merged_manifest", merged.toString());
    props.setProperty("android_resource_apk", apk.toString());
    props.setProperty("android_merged_assets", assetsOut.toString());
    props.setProperty("android_custom_package", appPkg);
    Path tc = testClasses.resolve("com/android/tools/test_config.properties");
    Files.createDirectories(tc.getParent());
    try (Writer w = Files.newBufferedWriter(tc)) { props.store(w, "written by tools/AndroidRes.java"); }

    Files.writeString(stamp, fp);
    write(classesStamp, fp.getBytes());
    write(testStamp, fp.getBytes());
    log("done in " + (System.currentTimeMillis() - t0) + " ms: " + apk);
  }

  static void runAapt(String aapt, Path out, Path manifest, Path framework, Path assets, Path apk, String minSdk,
      String targetSdk, List<Path> resDirs, String prefix) throws Exception {
    Path aaptGen = out.resolve(prefix + "aapt-gen");
    deleteTree(aaptGen);
    Files.createDirectories(aaptGen);
    Path symbolsDir = out.resolve(prefix + "symbols");
    Files.createDirectories(symbolsDir);
    // first -S wins: app res, then libraries in dependency-list order (consumers before dependencies)
    List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay",
        "--no-version-vectors", "--min-sdk-version", minSdk, "--target-sdk-version", targetSdk,
        "-M", manifest.toString(), "-I", framework.toString(), "-A", assets.toString(),
        "-F", prefix.isEmpty() ? apk.toString() : out.resolve(prefix + "resources.ap_").toString(),
        "-J", aaptGen.toString(), "--output-text-symbols", symbolsDir.toString()));
    for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
    Files.writeString(out.resolve(prefix + "aapt-command.txt"), String.join(" ", cmd) + "\n");
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    String aaptOut = new String(p.getInputStream().readAllBytes());
    int rc = p.waitFor();
    Files.writeString(out.resolve(prefix + "aapt-output.txt"), aaptOut);
    if (verbose) System.out.print(aaptOut);
    else if (rc != 0) { // aapt reports every error: show the first ones
      List<String> lines = aaptOut.lines().filter(l -> !l.isBlank()).toList();
      lines.stream().limit(30).forEach(System.out::println);
      if (lines.size() > 30) System.out.println("... " + (lines.size() - 30) + " more lines in " + out.resolve(prefix + "aapt-output.txt"));
    }
    if (rc != 0) throw new IllegalStateException("aapt failed (exit " + rc + "), command in " + out.resolve(prefix + "aapt-command.txt"));
    Files.move(symbolsDir.resolve("R.txt"), out.resolve(prefix + "R.txt"), StandardCopyOption.REPLACE_EXISTING);
  }

  /** type -> java field name -> resource name (style "Theme.X" is field Theme_X) from `aapt dump resources`. */
  static Map<String, Map<String, String>> resourceNames(String aapt, Path apk) throws Exception {
    Process p = new ProcessBuilder(aapt, "dump", "resources", apk.toString()).redirectErrorStream(true).start();
    Map<String, Map<String, String>> r = new HashMap<>();
    Pattern spec = Pattern.compile("spec resource 0x7f[0-9a-f]{6} [^:]+:([^/]+)/([^:]+):");
    try (BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
      for (String l; (l = in.readLine()) != null; ) {
        Matcher m = spec.matcher(l);
        if (m.find()) r.computeIfAbsent(m.group(1), k -> new HashMap<>()).put(m.group(2).replace('.', '_'), m.group(2));
      }
    }
    p.waitFor();
    return r;
  }

  /** public.xml (+ ids.xml) pinning every R.java field whose resource exists. */
  static void writePins(Map<String, Map<String, Integer>> r, Map<String, Map<String, String>> found, Path dir) throws IOException {
    StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
    StringBuilder ids = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
    int pinned = 0;
    List<String> skipped = new ArrayList<>();
    for (var t : r.entrySet()) {
      for (var f : t.getValue().entrySet()) {
        // resource names may contain '.', R field names use '_' -> look the real name up
        String name = found.getOrDefault(t.getKey(), Map.of()).get(f.getKey());
        if (name == null) { skipped.add(t.getKey() + "/" + f.getKey()); continue; }
        pub.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", t.getKey(), name, f.getValue()));
        if (t.getKey().equals("id")) ids.append(String.format("  <item type=\"id\" name=\"%s\"/>\n", name));
        pinned++;
      }
    }
    write(dir.resolve("values/public.xml"), (pub + "</resources>\n").getBytes(StandardCharsets.UTF_8));
    write(dir.resolve("values/ids.xml"), (ids + "</resources>\n").getBytes(StandardCharsets.UTF_8));
    log("pinned " + pinned + " ids from the committed R.java" + (skipped.isEmpty() ? "" : ", " + skipped.size() + " fields have no resource (first: " + skipped.get(0) + ")"));
  }

  /** Reads `int name = 0x...;` fields per inner class of an R.java (styleable skipped). */
  static class RJava {
    static Map<String, Map<String, Integer>> parse(Path f) throws IOException {
      Map<String, Map<String, Integer>> r = new TreeMap<>();
      Pattern cls = Pattern.compile("\\bclass\\s+(\\w+)");
      Pattern fld = Pattern.compile("\\bint\\s+(\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|\\d+)\\s*;");
      String current = null;
      for (String line : Files.readAllLines(f)) {
        Matcher c = cls.matcher(line);
        if (c.find() && !c.group(1).equals("R")) current = c.group(1);
        if (current == null || current.equals("styleable")) continue;
        Matcher m = fld.matcher(line);
        while (m.find()) {
          String v = m.group(2);
          r.computeIfAbsent(current, k -> new TreeMap<>()).put(m.group(1), v.startsWith("0x") ? Integer.parseUnsignedInt(v.substring(2), 16) : Integer.parseInt(v));
        }
      }
      return r;
    }
  }

  static <T> List<T> concat(List<T> a, List<T> b) { List<T> r = new ArrayList<>(a); r.addAll(b); return r; }

  static void fingerprint(MessageDigest md, Path p) throws IOException {
    if (!Files.exists(p)) return;
    try (Stream<Path> s = Files.walk(p)) {
      for (Path f : s.sorted().toList()) {
        if (!Files.isRegularFile(f)) continue;
        md.update((f + ":" + Files.size(f) + ":" + Files.getLastModifiedTime(f).toMillis() + "\n").getBytes());
      }
    }
  }

  /** `mvn dependency:list -DoutputAbsoluteArtifactFilename=true` lines -> g,a,type,version,scope,file */
  static List<String[]> readDependencyList(Path f) throws IOException {
    List<String[]> res = new ArrayList<>();
    for (String line : Files.readAllLines(f)) {
      line = line.trim();
      int mod = line.indexOf(" -- ");
      if (mod >= 0) line = line.substring(0, mod).trim();
      String[] p = line.split(":");
      if (p.length == 6) res.add(p);
      else if (p.length == 7) res.add(new String[] {p[0], p[1], p[2], p[4], p[5], p[6]}); // with classifier
    }
    if (res.isEmpty()) throw new IllegalStateException("no dependencies read from " + f);
    return res;
  }

  static void readAar(Aar x) throws IOException {
    try (ZipFile z = new ZipFile(x.file.toFile())) {
      for (ZipEntry e : Collections.list(z.entries())) {
        if (e.isDirectory()) continue;
        String n = e.getName();
        if (n.equals("AndroidManifest.xml")) x.manifest = z.getInputStream(e).readAllBytes();
        else if (n.equals("R.txt")) x.rTxt = z.getInputStream(e).readAllBytes();
        else if (n.startsWith("res/")) x.res.put(n.substring(4), z.getInputStream(e).readAllBytes());
        else if (n.startsWith("assets/")) x.assets.put(n.substring(7), z.getInputStream(e).readAllBytes());
      }
    }
    if (x.manifest != null) x.pkg = manifestPackage(x.manifest);
  }

  static String manifestPackage(byte[] manifest) {
    Matcher m = Pattern.compile("\\bpackage\\s*=\\s*\"([^\"]+)\"").matcher(new String(manifest, StandardCharsets.UTF_8));
    return m.find() ? m.group(1) : null;
  }

  /** Unpack classes.jar and libs/*.jar of the AARs into a class directory. */
  static void extractClasses(List<Aar> aars, Path dest) throws IOException {
    Files.createDirectories(dest);
    Map<String, StringBuilder> services = new TreeMap<>();
    int n = 0;
    for (Aar x : aars) {
      try (ZipFile z = new ZipFile(x.file.toFile())) {
        for (ZipEntry e : Collections.list(z.entries())) {
          String name = e.getName();
          if (!(name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar")))) continue;
          try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(z.getInputStream(e)))) {
            for (ZipEntry c; (c = in.getNextEntry()) != null; ) {
              String cn = c.getName();
              if (c.isDirectory() || cn.equals("META-INF/MANIFEST.MF") || cn.matches("META-INF/[^/]+\\.(SF|RSA|DSA|EC)")) continue;
              if (cn.startsWith("/") || cn.contains("..")) continue;
              byte[] data = in.readAllBytes();
              if (cn.startsWith("META-INF/services/")) {
                services.computeIfAbsent(cn, k -> new StringBuilder()).append(new String(data, StandardCharsets.UTF_8)).append('\n');
                continue;
              }
              Path t = dest.resolve(cn);
              write(t, data);
              n++;
            }
          }
        }
      }
    }
    for (var s : services.entrySet()) write(dest.resolve(s.getKey()), s.getValue().toString().getBytes(StandardCharsets.UTF_8));
    log("unpacked " + n + " class files/resources of " + aars.size() + " AARs into " + dest);
  }

  static void write(Path t, byte[] data) throws IOException {
    Files.createDirectories(t.getParent());
    Files.write(t, data);
  }

  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    try (Stream<Path> s = Files.walk(p)) {
      for (Path f : s.sorted(Comparator.reverseOrder()).toList()) Files.delete(f);
    }
  }

  static void copyTree(Path from, Path to) throws IOException {
    try (Stream<Path> s = Files.walk(from)) {
      for (Path f : s.toList()) {
        Path t = to.resolve(from.relativize(f).toString());
        if (Files.isDirectory(f)) Files.createDirectories(t);
        else Files.copy(f, t, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  // ---------------------------------------------------------------- XML helpers
  static DocumentBuilder newBuilder() {
    try {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      f.setNamespaceAware(true);
      f.setCoalescing(false);
      f.setExpandEntityReferences(false);
      return f.newDocumentBuilder();
    } catch (ParserConfigurationException e) { throw new RuntimeException(e); }
  }

  static Document parse(byte[] data) {
    try {
      return newBuilder().parse(new ByteArrayInputStream(data));
    } catch (Exception e) { throw new RuntimeException(e); }
  }

  static byte[] serialize(Document d) {
    try {
      Transformer t = TransformerFactory.newInstance().newTransformer();
      t.setOutputProperty(OutputKeys.ENCODING, "utf-8");
      ByteArrayOutputStream bo = new ByteArrayOutputStream();
      t.transform(new DOMSource(d), new StreamResult(bo));
      return bo.toByteArray();
    } catch (TransformerException e) { throw new RuntimeException(e); }
  }

  static List<Element> children(Element e) {
    List<Element> r = new ArrayList<>();
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element c) r.add(c);
    return r;
  }

  static List<Element> allElements(Node root) {
    List<Element> r = new ArrayList<>();
    Deque<Node> st = new ArrayDeque<>(List.of(root));
    while (!st.isEmpty()) {
      Node n = st.pop();
      if (n instanceof Element e) r.add(e);
      for (Node c = n.getLastChild(); c != null; c = c.getPreviousSibling()) st.push(c);
    }
    return r;
  }

  // ---------------------------------------------------------------- framework (API 29)
  /** Public resources of the framework-res.apk that aapt links against. */
  static class Framework {
    final Set<String> publicNames = new HashSet<>(); // "attr/lStar", "color/white", ...

    Framework(String aapt, Path apk) throws Exception {
      Process p = new ProcessBuilder(aapt, "dump", "resources", apk.toString()).redirectErrorStream(true).start();
      Pattern spec = Pattern.compile("spec resource 0x01[0-9a-f]{6} android:([^/]+/[^:]+): flags=0x([0-9a-f]{8})");
      try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
        for (String l; (l = r.readLine()) != null; ) {
          Matcher m = spec.matcher(l);
          if (m.find() && (Long.parseLong(m.group(2), 16) & 0x40000000L) != 0) publicNames.add(m.group(1)); // SPEC_PUBLIC
        }
      }
      p.waitFor();
      if (publicNames.size() < 1000) throw new IllegalStateException("could not read public resources of " + apk);
    }

    boolean hasAttr(String name) { return publicNames.contains("attr/" + name); }
  }

  // ---------------------------------------------------------------- sanitizer
  /**
   * Rewrites AAR resources (made for aapt2 / a recent framework) so that aapt v1
   * against the API 29 framework accepts them:
   *  - folders with a -vNN qualifier above maxApi are dropped
   *    (they mostly reference @android:color/system_* of API 31+);
   *  - <macro> definitions are removed and every @macro/x is replaced by its value;
   *  - <id name="x"/> becomes <item type="id" name="x"/>;
   *  - <attr name="android:x" format="..."/> loses its format (aapt v1 treats
   *    it as a redefinition);
   *  - framework attributes unknown to API 29 (android:lStar, ...) are removed
   *    from declare-styleable (and re-added to R later), from style items and
   *    from XML files;
   *  - inline <aapt:attr> resources are moved into their own files;
   *  - @id/x references in XML files become @+id/x (aapt v1 needs ids to be
   *    declared before use);
   *  - <overlayable>/<staging-public-group> are removed.
   */
  static class Sanitizer {
    final Framework fw;
    final int maxApi;
    final Map<String, String> macros = new HashMap<>();
    final Map<String, Set<String>> droppedStyleableAttrs = new TreeMap<>();
    final Map<String, Integer> stats = new TreeMap<>();
    static final Pattern API = Pattern.compile("-v(\\d+)(?=-|$)");
    static final Pattern FW_REF = Pattern.compile("^[@?]\\*?android:(?:(\\w+)/)?([\\w.]+)$");

    Sanitizer(Framework fw, int maxApi) { this.fw = fw; this.maxApi = maxApi; }

    void count(String what) { stats.merge(what, 1, Integer::sum); }

    void report() { log("resource rewrites: " + stats); }

    boolean dropFolder(String folder) {
      Matcher m = API.matcher(folder);
      return m.find() && Integer.parseInt(m.group(1)) > maxApi;
    }

    void collectMacros(List<Aar> aars) {
      for (Aar x : aars) {
        for (var e : x.res.entrySet()) {
          if (!e.getKey().startsWith("values") || dropFolder(folderOf(e.getKey()))) continue;
          String s = new String(e.getValue(), StandardCharsets.UTF_8);
          if (!s.contains("<macro")) continue;
          for (Element m : allElements(parse(e.getValue()))) if (m.getTagName().equals("macro")) macros.put(m.getAttribute("name"), m.getTextContent().trim());
        }
      }
    }

    void collectMacros(Path resDir) throws IOException {
      Aar a = new Aar();
      try (Stream<Path> st = Files.walk(resDir)) {
        for (Path f : st.filter(Files::isRegularFile).toList()) a.res.put(resDir.relativize(f).toString().replace(File.separatorChar, '/'), Files.readAllBytes(f));
      }
      collectMacros(List.of(a));
    }

    static String folderOf(String path) { return path.substring(0, path.indexOf('/')); }

    String expand(String v) {
      for (int i = 0; i < 10 && v.startsWith("@macro/"); i++) {
        String r = macros.get(v.substring(7));
        if (r == null) throw new IllegalStateException("unknown macro " + v);
        v = r;
        count("macro-use");
      }
      return v;
    }

    /** true if v references a framework resource that API 29 does not have */
    boolean unknownFrameworkRef(String v) {
      Matcher m = FW_REF.matcher(v.trim());
      if (!m.matches()) return false;
      String type = m.group(1) == null ? "attr" : m.group(1);
      if (v.trim().startsWith("@*")) return false; // private reference: let aapt decide
      return !fw.publicNames.contains(type + "/" + m.group(2));
    }

    void write(Aar x, Path dir) throws IOException {
      Map<String, byte[]> extra = new TreeMap<>();
      for (var e : x.res.entrySet()) {
        String path = e.getKey();
        if (!path.contains("/")) continue;
        String folder = folderOf(path);
        if (dropFolder(folder)) { count("dropped-v" + (maxApi + 1) + "+-file"); continue; }
        byte[] data = e.getValue();
        if (path.endsWith(".xml")) {
          String s = new String(data, StandardCharsets.UTF_8);
          boolean values = folder.startsWith("values");
          boolean suspicious = s.contains("macro") || s.contains("%</dimen>") || s.contains("android:") || s.contains("aapt:attr")
              || s.contains("@id/") || s.contains("<id ") || s.contains("overlayable") || s.contains("staging-public");
          if (suspicious) {
            Document d = parse(data);
            boolean changed = values ? fixValues(d) : fixXmlFile(d, folder, path, extra);
            if (changed) data = serialize(d);
          }
        }
        AndroidRes.write(dir.resolve(path), data);
      }
      for (var e : extra.entrySet()) AndroidRes.write(dir.resolve(e.getKey()), e.getValue());
    }

    boolean fixValues(Document d) {
      boolean changed = false;
      Element root = d.getDocumentElement();
      for (Element e : allElements(root)) {
        if (e.getParentNode() == null) continue;
        String tag = e.getTagName();
        if (e.getParentNode() == root && (tag.equals("macro") || tag.equals("overlayable") || tag.equals("staging-public-group") || tag.equals("staging-public-group-final"))) {
          root.removeChild(e);
          count("removed-" + tag);
          changed = true;
          continue;
        }
        if (tag.equals("dimen") && e.getParentNode() == root && e.getTextContent().trim().matches("-?[0-9.]+%p?")) {
          // aapt2 allows fractions in <dimen>, aapt v1 only via <item format="fraction">
          Element item = d.createElement("item");
          item.setAttribute("type", "dimen");
          item.setAttribute("format", "fraction");
          item.setAttribute("name", e.getAttribute("name"));
          item.setTextContent(e.getTextContent().trim());
          root.replaceChild(item, e);
          count("dimen-fraction");
          changed = true;
          continue;
        }
        if (tag.equals("id") && e.getParentNode() == root) {
          Element item = d.createElement("item");
          item.setAttribute("type", "id");
          item.setAttribute("name", e.getAttribute("name"));
          root.replaceChild(item, e);
          count("id-tag");
          changed = true;
          continue;
        }
        if (tag.equals("attr") && e.getAttribute("name").startsWith("android:")) {
          String an = e.getAttribute("name").substring(8);
          if (!fw.hasAttr(an)) {
            Node parent = e.getParentNode();
            if (parent instanceof Element pe && pe.getTagName().equals("declare-styleable"))
              droppedStyleableAttrs.computeIfAbsent(pe.getAttribute("name"), k -> new TreeSet<>()).add(an);
            parent.removeChild(e);
            count("unknown-android-attr:" + an);
            changed = true;
            continue;
          }
          if (e.hasAttribute("format") || e.getFirstChild() != null) {
            e.removeAttribute("format");
            while (e.getFirstChild() != null) e.removeChild(e.getFirstChild());
            count("android-attr-format");
            changed = true;
          }
        }
        if (tag.equals("item") && e.getParentNode() instanceof Element pe && pe.getTagName().equals("style")) {
          String n = e.getAttribute("name");
          if (n.startsWith("android:") && !fw.hasAttr(n.substring(8))) {
            pe.removeChild(e);
            count("style-item-unknown:" + n.substring(8));
            changed = true;
            continue;
          }
        }
        // values: text content
        if (children(e).isEmpty() && e.getFirstChild() != null) {
          String t = e.getTextContent().trim();
          if (t.startsWith("@macro/")) {
            e.setTextContent(expand(t));
            changed = true;
          } else if (unknownFrameworkRef(t)) {
            count("unknown-framework-ref:" + t);
            // a style item: drop it; a plain value: leave it to aapt (reported)
            if (e.getTagName().equals("item") && e.getParentNode() instanceof Element pe && pe.getTagName().equals("style")) {
              pe.removeChild(e);
              changed = true;
            }
          }
        }
        if (tag.equals("style") && e.hasAttribute("parent") && e.getAttribute("parent").startsWith("@macro/")) {
          e.setAttribute("parent", expand(e.getAttribute("parent")));
          changed = true;
        }
      }
      return changed;
    }

    boolean fixXmlFile(Document d, String folder, String path, Map<String, byte[]> extra) {
      boolean changed = false;
      // 1. inline resources (aapt:attr) -> own files
      int n = 0;
      for (Element e : allElements(d.getDocumentElement())) {
        if (!AAPT_NS.equals(e.getNamespaceURI()) || !"attr".equals(e.getLocalName())) continue;
        Element parent = (Element) e.getParentNode();
        String attr = e.getAttribute("name"); // e.g. android:drawable
        Element child = children(e).get(0);
        String type = switch (child.getLocalName()) {
          case "objectAnimator", "animator", "set", "propertyValuesHolder" -> "animator";
          case "pathInterpolator", "linearInterpolator", "accelerateInterpolator", "decelerateInterpolator",
              "accelerateDecelerateInterpolator", "anticipateInterpolator", "overshootInterpolator",
              "anticipateOvershootInterpolator", "bounceInterpolator", "cycleInterpolator" -> "interpolator";
          case "selector" -> folder.startsWith("color") ? "color" : "drawable";
          default -> "drawable";
        };
        String qual = folder.contains("-") ? folder.substring(folder.indexOf('-')) : "";
        String base = path.substring(path.indexOf('/') + 1, path.length() - 4);
        String name = base + "__aapt" + (n++);
        Document nd = newBuilder().newDocument();
        Element nroot = (Element) nd.importNode(child, true);
        nd.appendChild(nroot);
        nroot.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:android", ANDROID_NS);
        nroot.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:aapt", AAPT_NS);
        nroot.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:app", "http://schemas.android.com/apk/res-auto");
        fixXmlFile(nd, type + qual, type + qual + "/" + name + ".xml", extra); // nested inline resources
        extra.put(type + qual + "/" + name + ".xml", serialize(nd));
        String prefix = attr.contains(":") ? attr.substring(0, attr.indexOf(':')) : null;
        String local = attr.contains(":") ? attr.substring(attr.indexOf(':') + 1) : attr;
        String ns = prefix == null ? null : parent.lookupNamespaceURI(prefix);
        if (ns == null && "android".equals(prefix)) ns = ANDROID_NS;
        if (ns != null) parent.setAttributeNS(ns, attr, "@" + type + "/" + name);
        else parent.setAttribute(attr, "@" + type + "/" + name);
        parent.removeChild(e);
        count("inline-aapt-attr");
        changed = true;
      }
      // 2. attributes
      for (Element e : allElements(d.getDocumentElement())) {
        NamedNodeMap at = e.getAttributes();
        for (int i = at.getLength() - 1; i >= 0; i--) {
          Attr a = (Attr) at.item(i);
          String v = a.getValue();
          if (ANDROID_NS.equals(a.getNamespaceURI()) && !fw.hasAttr(a.getLocalName())) {
            e.removeAttributeNode(a);
            count("unknown-android-attr:" + a.getLocalName());
            changed = true;
            continue;
          }
          if (v.startsWith("@macro/")) { a.setValue(expand(v)); changed = true; v = a.getValue(); }
          if (v.startsWith("@id/")) { a.setValue("@+id/" + v.substring(4)); changed = true; count("id-ref"); }
          else if (unknownFrameworkRef(v)) {
            count("unknown-framework-ref:" + v);
          }
        }
      }
      return changed;
    }
  }

  // ---------------------------------------------------------------- manifest merger
  /**
   * A small manifest merger: app manifest + <application> components,
   * permissions and uses-permissions of all libraries. Elements are keyed by
   * tag + android:name; tools:node="remove" removes, duplicates merge their
   * children (meta-data of androidx.startup's InitializationProvider).
   */
  static class ManifestMerger {
    final String pkg, minSdk, targetSdk;
    final Framework fw;

    ManifestMerger(String pkg, Framework fw, String minSdk, String targetSdk) {
      this.pkg = pkg; this.fw = fw; this.minSdk = minSdk; this.targetSdk = targetSdk;
    }

    void merge(Path appManifest, List<Aar> aars, Path outFile) throws IOException {
      Document app = parse(Files.readAllBytes(appManifest));
      Element root = app.getDocumentElement();
      Element application = children(root).stream().filter(c -> c.getTagName().equals("application")).findFirst().orElse(null);
      if (application == null) { application = app.createElement("application"); root.appendChild(application); }
      Element usesSdk = children(root).stream().filter(c -> c.getTagName().equals("uses-sdk")).findFirst().orElse(null);
      if (usesSdk == null) { usesSdk = app.createElement("uses-sdk"); root.insertBefore(usesSdk, root.getFirstChild()); }
      if (!usesSdk.hasAttributeNS(ANDROID_NS, "minSdkVersion")) usesSdk.setAttributeNS(ANDROID_NS, "android:minSdkVersion", minSdk);
      if (!usesSdk.hasAttributeNS(ANDROID_NS, "targetSdkVersion")) usesSdk.setAttributeNS(ANDROID_NS, "android:targetSdkVersion", targetSdk);
      Map<String, Element> known = new HashMap<>();
      for (Element c : children(root)) known.put(key(c), c);
      for (Element c : children(application)) known.put(key(c), c);
      Set<String> removed = new HashSet<>();
      for (Aar x : aars) {
        if (x.manifest == null) continue;
        Element lroot = parse(x.manifest).getDocumentElement();
        for (Element c : children(lroot)) {
          String t = c.getTagName();
          if (t.equals("uses-permission") || t.equals("uses-permission-sdk-23") || t.equals("permission")) add(app, root, c, known, removed);
          else if (t.equals("application")) for (Element ac : children(c)) add(app, application, ac, known, removed);
        }
      }
      for (Element e : allElements(root)) {
        NamedNodeMap at = e.getAttributes();
        for (int i = at.getLength() - 1; i >= 0; i--) {
          Attr a = (Attr) at.item(i);
          if (TOOLS_NS.equals(a.getNamespaceURI()) || (a.getName().startsWith("xmlns:") && TOOLS_NS.equals(a.getValue()))) e.removeAttributeNode(a);
          else if (ANDROID_NS.equals(a.getNamespaceURI()) && !fw.hasAttr(a.getLocalName())) e.removeAttributeNode(a);
          else if (a.getValue().contains("${applicationId}")) a.setValue(a.getValue().replace("${applicationId}", pkg));
        }
      }
      AndroidRes.write(outFile, serialize(app));
    }

    static String key(Element e) { return e.getTagName() + "|" + e.getAttributeNS(ANDROID_NS, "name"); }

    void add(Document app, Element parent, Element c, Map<String, Element> known, Set<String> removed) {
      String node = c.getAttributeNS(TOOLS_NS, "node");
      String k = key(c).replace("${applicationId}", pkg);
      Element existing = known.get(k);
      if (node.equals("remove")) {
        removed.add(k);
        if (existing != null && existing.getParentNode() != null) existing.getParentNode().removeChild(existing);
        return;
      }
      if (removed.contains(k)) return;
      if (existing == null) {
        Element imported = (Element) app.importNode(c, true);
        parent.appendChild(imported);
        known.put(k, imported);
        return;
      }
      // merge children (e.g. <meta-data> of InitializationProvider)
      Set<String> have = children(existing).stream().map(ManifestMerger::key).collect(Collectors.toSet());
      for (Element cc : children(c)) {
        String ck = key(cc);
        if (cc.getAttributeNS(TOOLS_NS, "node").equals("remove")) {
          for (Element ec : children(existing)) if (key(ec).equals(ck)) existing.removeChild(ec);
        } else if (have.add(ck)) existing.appendChild(app.importNode(cc, true));
      }
    }
  }

  // ---------------------------------------------------------------- symbols / R.java
  static class Symbols {
    // type -> name -> value ("0x7f010000" or "{ 0x.., 0x.. }" for int[])
    final Map<String, LinkedHashMap<String, String>> map = new TreeMap<>();
    final Map<String, String> indexOwner = new HashMap<>(); // styleable index field -> styleable
    static final List<String> missingLog = new ArrayList<>();

    boolean isEmpty() { return map.values().stream().allMatch(Map::isEmpty); }

    static Symbols parse(List<String> lines) {
      Symbols s = new Symbols();
      String lastArray = null;
      for (String l : lines) {
        l = l.trim();
        if (l.isEmpty()) continue;
        String[] p = l.split("\\s+", 4);
        if (p.length < 4) continue;
        String key = p[0].equals("int[]") ? "styleable[]" : p[1];
        s.map.computeIfAbsent(key, k -> new LinkedHashMap<>()).put(p[2], p[3]);
        if (key.equals("styleable[]")) lastArray = p[2];
        else if (key.equals("styleable") && lastArray != null) s.indexOwner.put(p[2], lastArray);
      }
      return s;
    }

    void addNamesFrom(Symbols o) {
      for (var e : o.map.entrySet()) for (String n : e.getValue().keySet()) map.computeIfAbsent(e.getKey(), k -> new LinkedHashMap<>()).put(n, "");
    }

    static int[] ids(String arr) {
      String s = arr.replaceAll("[{}\\s]", "");
      if (s.isEmpty()) return new int[0];
      return Arrays.stream(s.split(",")).mapToInt(x -> Integer.parseUnsignedInt(x.substring(2), 16)).toArray();
    }

    /** Re-add framework attrs that aapt v1 could not know (e.g. android:lStar) to styleables. */
    void addMissingFrameworkAttrs(Map<String, Set<String>> dropped, Path androidJar) throws Exception {
      if (dropped.isEmpty()) return;
      if (androidJar == null) { warn("android-all jar not in dependency list; cannot re-add " + dropped); return; }
      try (URLClassLoader cl = new URLClassLoader(new URL[] {androidJar.toUri().toURL()}, null)) {
        Class<?> attr = Class.forName("android.R$attr", false, cl);
        var arrays = map.get("styleable[]");
        var idx = map.computeIfAbsent("styleable", k -> new LinkedHashMap<>());
        for (var e : dropped.entrySet()) {
          String st = e.getKey();
          if (arrays == null || !arrays.containsKey(st)) continue;
          int[] old = ids(arrays.get(st));
          // id -> index name
          Map<Integer, String> names = new HashMap<>();
          for (var ie : idx.entrySet()) {
            if (!st.equals(indexOwner.get(ie.getKey()))) continue;
            int i = Integer.parseInt(ie.getValue().trim());
            if (i < old.length) names.put(old[i], ie.getKey());
          }
          TreeMap<Integer, String> all = new TreeMap<>(Integer::compareUnsigned);
          for (int id : old) all.put(id, names.get(id));
          for (String a : e.getValue()) {
            int id;
            try { id = attr.getField(a).getInt(null); } catch (NoSuchFieldException ex) { warn("android.R.attr." + a + " not in " + androidJar); continue; }
            all.put(id, st + "_android_" + a);
          }
          int[] nw = all.keySet().stream().mapToInt(Integer::intValue).toArray();
          arrays.put(st, "{ " + Arrays.stream(nw).mapToObj(i -> String.format("0x%08x", i)).collect(Collectors.joining(", ")) + " }");
          int i = 0;
          for (var ae : all.entrySet()) {
            if (ae.getValue() != null) idx.put(ae.getValue(), Integer.toString(i));
            i++;
          }
          log("styleable " + st + ": re-added android:" + e.getValue());
        }
      }
    }

    /** Writes package/R.java. wanted == null: every symbol. Returns number of wanted symbols not in the table. */
    int writeRJava(String pkg, Symbols wanted, Path gen) throws IOException {
      int missing = 0;
      StringBuilder sb = new StringBuilder();
      sb.append("/* generated by tools/AndroidRes.java from aapt's R.txt - do not edit */\n");
      sb.append("package ").append(pkg).append(";\n\n@SuppressWarnings(\"all\")\npublic final class R {\n  private R() {}\n");
      Set<String> types = new TreeSet<>();
      (wanted == null ? map : wanted.map).keySet().forEach(t -> types.add(t.equals("styleable[]") ? "styleable" : t));
      for (String type : types) {
        sb.append("  public static final class ").append(type).append(" {\n    private ").append(type).append("() {}\n");
        List<String> arrays = new ArrayList<>();
        for (String k : type.equals("styleable") ? List.of("styleable[]", "styleable") : List.of(type)) {
          var have = map.getOrDefault(k, new LinkedHashMap<>());
          Collection<String> names = wanted == null ? have.keySet() : wanted.map.getOrDefault(k, new LinkedHashMap<>()).keySet();
          for (String n : names) {
            String v = have.get(n);
            if (v == null) {
              missing++;
              missingLog.add(pkg + " " + k + " " + n);
              v = k.equals("styleable[]") ? "{ }" : "0";
            }
            if (k.equals("styleable[]")) {
              int[] ids = ids(v);
              sb.append("    public static final int[] ").append(n).append(" = ")
                  .append(ids.length == 0 ? "new int[0]" : "a(\"" + Arrays.stream(ids).mapToObj(Integer::toHexString).collect(Collectors.joining(",")) + "\")")
                  .append(";\n");
              arrays.add(n);
            } else {
              sb.append("    public static final int ").append(n).append(" = ").append(v).append(";\n");
            }
          }
        }
        if (type.equals("styleable")) {
          // one helper call per array keeps <clinit> small (the app R has thousands of entries)
          sb.append("    private static int[] a(String s) {\n      String[] p = s.split(\",\");\n      int[] r = new int[p.length];\n")
              .append("      for (int i = 0; i < p.length; i++) r[i] = Integer.parseUnsignedInt(p[i], 16);\n      return r;\n    }\n");
        }
        sb.append("  }\n");
      }
      sb.append("}\n");
      Path f = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
      AndroidRes.write(f, sb.toString().getBytes(StandardCharsets.UTF_8));
      return missing;
    }

    /** Compares a committed R.java (int fields, styleable skipped) with the table. */
    void check(Path rJava) throws IOException {
      int ok = 0, bad = 0;
      List<String> problems = new ArrayList<>(), absent = new ArrayList<>();
      for (var t : RJava.parse(rJava).entrySet()) {
        for (var f : t.getValue().entrySet()) {
          String have = map.getOrDefault(t.getKey(), new LinkedHashMap<>()).get(f.getKey());
          if (have == null) absent.add(t.getKey() + "." + f.getKey());
          else if (Integer.parseUnsignedInt(have.substring(2), 16) == f.getValue()) ok++;
          else { bad++; problems.add(t.getKey() + "." + f.getKey() + " committed " + String.format("0x%08x", f.getValue()) + " aapt " + have); }
        }
      }
      log("check " + rJava + ": " + ok + " ids match, " + bad + " differ, " + absent.size() + " name no resource");
      if (!absent.isEmpty()) log("  without a resource: " + String.join(" ", absent));
      if (bad > 0) {
        problems.stream().limit(20).forEach(p -> warn(p));
        throw new IllegalStateException(bad + " ids of " + rJava + " differ from aapt's (pin them: --pin-r or res/values/public.xml)");
      }
    }
  }
}
