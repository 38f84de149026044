/*
 * Reads the AAR lists Maven left in target/aar/main.txt and test.txt, and unpacks each AAR once
 * into its own numbered directory. It collects the res directories and manifest packages of the
 * main AARs, and these feed a single aapt command. That command is skipped while resources.ap_ is
 * newer than the app's res, assets and manifest. Last, it writes the properties file that points
 * tests at the app's manifest, res, assets and resource package.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build step run by Maven in generate-sources (java PrepareAndroid.java basedir target).
 * Maven resolves AARs but puts none on a class path, so this unpacks them: the classes of each
 * AAR go into target/classes (test AARs into target/test-classes), their manifests and res/ into
 * target/aar/N. Then Debian's aapt merges the app's resources with theirs, writing R.java for every
 * package and the resource package that Robolectric loads, and the Robolectric test config is
 * written beside them.
 */
public class PrepareAndroid {
    /**
     * Passed to aapt with -I so that references to framework resources resolve; the file must
     * exist at this path.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        // args[0] is the project directory and args[1] the build output directory.
        File base = new File(args[0]);
        File target = new File(args[1]);
        File aarDir = new File(target, "aar");
        List<String> resDirs = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        // Shared by both lists, so every AAR gets its own directory: two main AARs and one test
        // AAR become aar/0, aar/1 and aar/2.
        int n = 0;
        for (String kind : new String[]{"main", "test"}) {
            File list = new File(aarDir, kind + ".txt");
            // A missing list reads as empty, so a project with no AAR of a kind still builds; trim
            // drops a trailing newline that would otherwise stick to the last path.
            String text = list.exists() ? new String(Files.readAllBytes(list.toPath()), StandardCharsets.UTF_8).trim() : "";
            File classes = new File(target, kind.equals("main") ? "classes" : "test-classes");
            // Paths are joined with the platform's path separator, as in a class path.
            for (String path : text.isEmpty() ? new String[0] : text.split(File.pathSeparator)) {
                File out = new File(aarDir, String.valueOf(n++));
                unpack(new File(path), out, classes);
                // Only main AARs feed aapt; test AARs contribute classes alone.
                if (kind.equals("main")) {
                    File res = new File(out, "res");
                    if (res.isDirectory()) resDirs.add(res.getAbsolutePath());
                    File manifest = new File(out, "AndroidManifest.xml");
                    if (manifest.exists()) {
                        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(
                                new String(Files.readAllBytes(manifest.toPath()), StandardCharsets.UTF_8));
                        // The first package attribute is taken, and a package named by two AARs is
                        // listed once, so aapt writes its R.java only once.
                        if (m.find() && !packages.contains(m.group(1))) packages.add(m.group(1));
                    }
                }
            }
        }

        File manifest = new File(base, "src/main/AndroidManifest.xml");
        File res = new File(base, "src/main/res");
        File assets = new File(base, "src/main/assets");
        File gen = new File(target, "generated-sources/aapt");
        File apk = new File(target, "resources.ap_");
        gen.mkdirs();
        List<String> cmd = new ArrayList<>();
        cmd.add("aapt");
        cmd.add("package");
        cmd.add("-f");
        cmd.add("-m");
        // Lets the AAR resource directories add resources the app's own res does not declare, not
        // only override existing ones.
        cmd.add("--auto-add-overlay");
        cmd.add("-M");
        cmd.add(manifest.getAbsolutePath());
        cmd.add("-I");
        cmd.add(FRAMEWORK);
        cmd.add("-S");
        cmd.add(res.getAbsolutePath());
        for (String dir : resDirs) {
            cmd.add("-S");
            cmd.add(dir);
        }
        cmd.add("-A");
        cmd.add(assets.getAbsolutePath());
        // Each package listed here gets its own R.java in gen, so library code that refers to its
        // own R compiles.
        if (!packages.isEmpty()) {
            cmd.add("--extra-packages");
            cmd.add(String.join(":", packages));
        }
        cmd.add("-J");
        cmd.add(gen.getAbsolutePath());
        cmd.add("-F");
        cmd.add(apk.getAbsolutePath());
        // Only the app's inputs are compared, so a change in an unpacked AAR alone does not rerun
        // aapt while resources.ap_ is newer than all of them.
        if (!apk.exists() || newest(res) > apk.lastModified() || newest(assets) > apk.lastModified()
                || manifest.lastModified() > apk.lastModified()) {
            Process p = new ProcessBuilder(cmd).inheritIO().start();
            // inheritIO shows aapt's messages in the build log; a non-zero exit stops the build
            // with the full command in the message.
            if (p.waitFor() != 0) throw new IllegalStateException("aapt failed: " + String.join(" ", cmd));
        }

        File config = new File(target, "generated-test-resources/com/android/tools/test_config.properties");
        config.getParentFile().mkdirs();
        // Points at the app's own sources rather than merged copies, since aapt writes no merged
        // manifest or res directory.
        String props = "android_merged_manifest=" + manifest.getAbsolutePath() + "\n"
                + "android_merged_resources=" + res.getAbsolutePath() + "\n"
                + "android_merged_assets=" + assets.getAbsolutePath() + "\n"
                + "android_resource_apk=" + apk.getAbsolutePath() + "\n"
                + "android_custom_package=com.daltetia\n";
        Files.write(config.toPath(), props.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Latest modification time of f and everything below it, in milliseconds; a missing file gives
     * 0, because lastModified returns 0 and listFiles returns null for it.
     */
    static long newest(File f) {
        long t = f.lastModified();
        File[] children = f.listFiles();
        if (children != null) for (File c : children) t = Math.max(t, newest(c));
        return t;
    }

    /** Unzips an AAR's manifest and res/ into out, and its jars' classes into classes. */
    static void unpack(File aar, File out, File classes) throws IOException {
        // Created last, so an AAR whose unpacking stopped half way is unpacked again on the next
        // build, while a finished one is skipped.
        File done = new File(out, ".done");
        if (done.exists()) return;
        try (ZipFile zip = new ZipFile(aar)) {
            for (ZipEntry e : java.util.Collections.list(zip.entries())) {
                String name = e.getName();
                if (e.isDirectory()) continue;
                // Manifest and resources keep their path inside the AAR under out; other entries,
                // such as assets, are ignored.
                if (name.equals("AndroidManifest.xml") || name.startsWith("res/")) {
                    try (InputStream in = zip.getInputStream(e)) {
                        copy(in, new File(out, name));
                    }
                } else if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                    // The nested jar is read as a stream straight from the AAR, never written to
                    // disk; only its .class entries are copied, so resources inside the jar are
                    // left out.
                    try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(e))) {
                        for (ZipEntry c; (c = jar.getNextEntry()) != null; ) {
                            if (!c.isDirectory() && c.getName().endsWith(".class")) copy(jar, new File(classes, c.getName()));
                        }
                    }
                }
            }
        }
        // Needed when the AAR had no manifest or res entry, since createNewFile fails in a missing
        // directory.
        out.mkdirs();
        done.createNewFile();
    }

    static void copy(InputStream in, File file) throws IOException {
        // Creates the package directories of a class, or the res subdirectory, before writing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            // With a ZipInputStream, read returns -1 at the end of the current entry, so the loop
            // copies exactly one class.
            for (int r; (r = in.read(buf)) > 0; ) out.write(buf, 0, r);
        }
    }
}
