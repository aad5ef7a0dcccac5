#!/usr/bin/env python3
"""The Android part of the Maven build (pom.xml calls it in generate-sources).

Usage: android.py BASEDIR ANDROID_ALL_JAR LEFT_OUT_LIST
- unpacks the AARs that maven-dependency-plugin copied to target/aar/{main,test}: their classes go
  to target/classes (test-only AARs to target/test-classes), their res (rewritten for aapt v1) to target/aar-res;
- links src/main/res and the AARs' res with Debian's aapt into target/resources.ap_; a generated
  public.xml keeps the ids of the checked-in R.java, whose resources exist, and aapt's own app R is dropped;
- mirrors src/main/java, less the left-out list, into target/src-main, with the libraries' R classes;
- writes com/android/tools/test_config.properties for Robolectric into target/test-classes.
"""
import glob, io, os, re, shutil, subprocess, sys, zipfile

base, android_all, left_out = sys.argv[1:4]
T = os.path.join(base, "target")
APP_RES = os.path.join(base, "src/main/res")
MANIFEST = os.path.join(base, "src/main/AndroidManifest.xml")
LINKED_MANIFEST = T + "/test-manifest/AndroidManifest.xml"
FW = "/usr/share/android-framework-res/framework-res.apk"
PKG = "com.quamelin.quamelin"


def write(path, text):
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "w") as f:
        f.write(text)


def run(cmd):
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode:
        sys.exit("FAILED: %s\n%s%s" % (" ".join(cmd), r.stdout, r.stderr))
    return r.stdout


def unpack_aars():
    """Classes of each AAR into the class path; res into target/aar-res/<name>. Returns [(res dir, package)]."""
    main = sorted(glob.glob(T + "/aar/main/*.aar"))
    names = {os.path.basename(p) for p in main}
    test = [p for p in sorted(glob.glob(T + "/aar/test/*.aar")) if os.path.basename(p) not in names]
    libs, stamp = [], T + "/aar/.unpacked"
    done = open(stamp).read() if os.path.exists(stamp) else None
    listing = "\n".join(main + test)
    for p in main + test:
        z = zipfile.ZipFile(p)
        if done != listing:
            out = T + ("/classes" if p in main else "/test-classes")
            for n in z.namelist():
                if n == "classes.jar" or (n.startswith("libs/") and n.endswith(".jar")):
                    j = zipfile.ZipFile(io.BytesIO(z.read(n)))
                    j.extractall(out, [m for m in j.namelist() if not re.search(
                        r"module-info\.class$|^META-INF/(versions/|.*\.(SF|RSA|DSA)$)", m)])
        if p not in main:
            continue
        name = os.path.basename(p)[:-4]
        res = [n for n in z.namelist() if n.startswith("res/") and not n.endswith("/")]
        pkg = re.search(r'package="([^"]+)"', z.read("AndroidManifest.xml").decode()).group(1)
        has_r = "R.txt" in z.namelist() and z.read("R.txt").strip()
        if res:
            d = T + "/aar-res/" + name
            if done != listing:
                shutil.rmtree(d, ignore_errors=True)
                for n in res:
                    dest = os.path.join(d, n[4:])
                    os.makedirs(os.path.dirname(dest), exist_ok=True)
                    with open(dest, "wb") as f:
                        f.write(z.read(n))
            libs.append((d, pkg if has_r else None))
        elif has_r:
            libs.append((None, pkg))
    if done != listing:
        rewrite([d for d, _ in libs if d])
        write(stamp, listing)
    return libs


def rewrite(dirs):
    """What aapt v1 (Android 10) can't read in newer AAR res."""
    values = [f for d in dirs for f in glob.glob(d + "/values*/*.xml")]
    macros = {}
    for f in values:
        for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', open(f).read()):
            macros[m.group(1)] = m.group(2).strip()
    for f in [f for d in dirs for f in glob.glob(d + "/*/*.xml")]:
        s = old = open(f).read()
        s = re.sub(r'<id name="([^"]+)"\s*(/>|>\s*</id>)', r'<item type="id" name="\1"/>', s)
        s = re.sub(r'<macro name="[^"]+">[^<]*</macro>', "", s)
        for _ in range(3):
            s = re.sub(r"@macro/([\w.]+)", lambda m: macros[m.group(1)], s)
        s = re.sub(r'<dimen name="([^"]+)">([\d.]+%)</dimen>', r'<item type="dimen" format="fraction" name="\1">\2</item>', s)
        s = re.sub(r'<attr\b[^>]*name="android:[^>]*>', lambda m: re.sub(r'\s+format="[^"]*"', "", m.group(0)), s)
        if s != old:
            write(f, s)


def xml_files(dirs):
    return [f for d in dirs if d and os.path.isdir(d) for f in glob.glob(d + "/*/*.xml")]


def app_resources():
    """(type, field name) -> resource name of every resource that src/main/res defines."""
    have = {}
    for f in glob.glob(APP_RES + "/*/*"):
        t = os.path.basename(os.path.dirname(f)).split("-")[0]
        if t != "values":
            n = os.path.basename(f).split(".")[0]
            have[(t, n)] = n
            continue
        for m in re.finditer(r'<(string|color|dimen|style|bool|integer|array|string-array|integer-array|plurals|attr|item)\b([^>]*)>', open(f).read()):
            name = re.search(r'\bname="([^"]+)"', m.group(2))
            typ = re.search(r'\btype="([^"]+)"', m.group(2))
            t = typ.group(1) if m.group(1) == "item" and typ else m.group(1).replace("string-array", "array").replace("integer-array", "array")
            if name and not name.group(1).startswith("android:"):
                have[(t, name.group(1).replace(".", "_"))] = name.group(1)
    for f in xml_files([APP_RES]):
        for n in re.findall(r"@\+id/([\w.]+)", open(f).read()):
            have[("id", n)] = n
    return have


def public_xml():
    """public.xml for the fields of the checked-in R.java whose resource exists."""
    have, lines = app_resources(), []
    src = open(os.path.join(base, "src/main/java", PKG.replace(".", "/"), "R.java")).read()
    for cls in re.finditer(r"public static final class (\w+) \{(.*?)\n  \}", src, re.S):
        for name, rid in re.findall(r"public static (?:final )?int (\w+)\s*=\s*(0x[0-9a-fA-F]+);", cls.group(2)):
            if (cls.group(1), name) in have:
                lines.append('  <public type="%s" name="%s" id="%s"/>' % (cls.group(1), have[(cls.group(1), name)], rid))
    return "<resources>\n%s\n</resources>\n" % "\n".join(lines)


def ids_xml(dirs):
    ids = set()
    for f in xml_files(dirs):
        ids.update(re.findall(r"@\+?id/([\w.]+)", open(f).read()))
    return "<resources>\n%s\n</resources>\n" % "\n".join('  <item type="id" name="%s"/>' % i for i in sorted(ids))


def framework_stub(dirs, extra):
    """A stub apk of package android with the API 31+ names that the res use and framework-res.apk lacks,
    at their real ids (from android.R in android-all)."""
    dump = T + "/framework-names.txt"
    if not os.path.exists(dump):
        out = run(["aapt", "dump", "resources", FW])
        write(dump, "\n".join(sorted(set(re.findall(r"android:(\w+/[\w.]+):", out)))))
    known = set(open(dump).read().split())
    used = set()
    for f in xml_files(dirs) + extra:
        s = open(f).read()
        used.update("attr/" + n for m in re.findall(r'(?:\sandroid:(\w+)=|name="android:(\w+)")', s) for n in m if n)
        used.update("%s/%s" % m for m in re.findall(r"[@?]android:(\w+)/([\w.]+)", s))
        used.update("attr/" + n for n in re.findall(r"\?android:(\w+)(?![\w/])", s))
    missing = sorted(u for u in used if u not in known and not u.startswith(("id/", "attr/id")))
    stub = T + "/framework-stub"
    if os.path.exists(stub + "/stub.apk") and open(stub + "/names.txt").read() == "\n".join(missing):
        return stub + "/stub.apk"
    shutil.rmtree(stub, ignore_errors=True)
    ids = {}
    for t in sorted({m.split("/")[0] for m in missing}):
        out = run(["javap", "-constants", "-cp", android_all, "android.R$" + t])
        for n, v in re.findall(r"int (\w+) = (-?\d+);", out):
            ids["%s/%s" % (t, n)] = int(v)
    tmpl = {"attr": '<attr name="%s" format="reference|string|color|dimension|boolean|integer|float|fraction"/>',
            "color": '<color name="%s">#ff808080</color>', "dimen": '<dimen name="%s">0dp</dimen>',
            "style": '<style name="%s"/>', "string": '<string name="%s">x</string>'}
    pub, defs = [], []
    for m in missing:
        t, n = m.split("/")
        if "%s/%s" % (t, n.replace(".", "_")) in ids:
            pub.append('<public type="%s" name="%s" id="0x%08x"/>' % (t, n, ids["%s/%s" % (t, n.replace(".", "_"))]))
            defs.append(tmpl.get(t, '<item type="' + t + '" name="%s"/>') % n)
    write(stub + "/res/values/values.xml", "<resources>\n%s\n</resources>\n" % "\n".join(pub + defs))
    write(stub + "/AndroidManifest.xml", '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n')
    run(["aapt", "package", "-f", "-x", "-M", stub + "/AndroidManifest.xml", "-S", stub + "/res", "-F", stub + "/stub.apk"])
    write(stub + "/names.txt", "\n".join(missing))
    return stub + "/stub.apk"


def link(libs):
    lib_dirs = [d for d, _ in libs if d]
    app = [APP_RES] if os.path.isdir(APP_RES) else []
    inputs = glob.glob(APP_RES + "/*/*") + glob.glob(base + "/src/main/assets/**/*", recursive=True) + [MANIFEST, __file__, os.path.join(base, "src/main/java", PKG.replace(".", "/"), "R.java")]
    sig = repr(sorted((f, os.stat(f).st_mtime_ns, os.stat(f).st_size) for f in inputs) + libs) + open(LINKED_MANIFEST).read()
    if os.path.exists(T + "/resources.ap_") and os.path.exists(T + "/link.sig") and open(T + "/link.sig").read() == sig:
        return  # nothing changed since the last link
    gen = T + "/gen-res"
    shutil.rmtree(gen, ignore_errors=True)
    write(gen + "/values/ids.xml", ids_xml(app + lib_dirs))
    write(gen + "/values/public.xml", public_xml())
    stub = framework_stub(app + lib_dirs, [MANIFEST])
    shutil.rmtree(T + "/gen-r", ignore_errors=True)
    os.makedirs(T + "/gen-r")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors", "-M", LINKED_MANIFEST]
    for d in app + lib_dirs + [gen]:
        cmd += ["-S", d]
    if os.path.isdir(base + "/src/main/assets"):
        cmd += ["-A", base + "/src/main/assets"]
    pkgs = sorted({p for _, p in libs if p and p != PKG})
    cmd += ["-I", stub, "-I", FW, "-F", T + "/resources.ap_", "-J", T + "/gen-r", "--extra-packages", ":".join(pkgs)]
    run(cmd)
    shutil.rmtree(os.path.join(T, "gen-r", PKG.replace(".", "/")))  # the checked-in R.java is the app's R
    write(T + "/link.sig", sig)


def copy_library_r():
    shutil.copytree(T + "/gen-r", T + "/src-main", dirs_exist_ok=True)


def mirror():
    """Returns the left-out files."""
    skip = {os.path.normpath(os.path.join(base, l.strip())) for l in left_out.splitlines() if l.strip()}
    out = T + "/src-main"
    shutil.rmtree(out, ignore_errors=True)
    src = os.path.join(base, "src/main/java")
    for root, _, files in os.walk(src):
        for f in files:
            p = os.path.join(root, f)
            if p not in skip and f.endswith((".kt", ".java")):
                dest = os.path.join(out, os.path.relpath(p, src))
                os.makedirs(os.path.dirname(dest), exist_ok=True)
                os.symlink(p, dest)
    return skip


def test_manifest(skip):
    """The manifest that aapt links and Robolectric reads; while the application class is left out, without it."""
    m = open(MANIFEST).read()
    app = re.search(r'<application[^>]*?\s+android:name="\.?([\w.]+)"', m)
    if app and any(p.endswith("/" + app.group(1).replace(".", "/") + ".kt") for p in skip):
        m = m[:app.start(1)].rsplit(" android:name=", 1)[0].rstrip() + m[app.end(1) + 1:]
    write(LINKED_MANIFEST, m)


os.makedirs(T + "/classes", exist_ok=True)
shutil.rmtree(T + "/test-classes/com/quamelin", ignore_errors=True)  # no classes of deleted tests
test_manifest(mirror())
link(unpack_aars())
copy_library_r()
write(T + "/test-classes/com/android/tools/test_config.properties", "android_merged_manifest=%s\nandroid_resource_apk=%s\n"
      "android_custom_package=%s\n" % (LINKED_MANIFEST, T + "/resources.ap_", PKG))
