#!/usr/bin/env python3
"""Build step run by Maven at generate-sources (see pom.xml).

1. Mirrors src/main/java and stubs/ into target/src, leaving out the files that the pom's
   <excluded.sources> list names (the first commit's files that don't compile yet).
2. Unpacks the AARs that maven-dependency-plugin copied into target/aars: their classes go into
   target/classes, their resources and manifests are handed to aapt.
3. Runs aapt: R.java for the app, for every R package the sources import and for every library,
   and target/resources.ap_ for Robolectric.
4. Writes com/android/tools/test_config.properties so that Robolectric finds manifest and resources.
"""
import fnmatch, os, re, shutil, subprocess, sys, zipfile

base = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else ".")
target = os.path.join(base, "target")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APP_PACKAGE = "com.renlatec"
R_PACKAGES = ["com.renlatec.common", "com.renlatec.myvault", "com.renlatec.securitycenter",
              "com.renlatec.myapplock", "com.aldefen.core", "com.garlavo", "com.mypermissions.core",
              "org.mozilla.focus", "de.blinkt.openvpn"]


def excluded_globs():
    pom = open(os.path.join(base, "pom.xml"), encoding="utf-8").read()
    block = re.search(r"<excluded\.sources>(.*?)</excluded\.sources>", pom, re.S).group(1)
    return [l.strip() for l in block.splitlines() if l.strip() and not l.strip().startswith("<!--")]


def mirror_sources():
    out = os.path.join(target, "src")
    if os.path.isdir(out):
        shutil.rmtree(out)
    globs = excluded_globs()
    used = set()
    for root_name in ("src/main/java", "stubs"):
        root = os.path.join(base, root_name)
        for d, _, files in os.walk(root):
            for f in files:
                if not f.endswith((".java", ".kt")):
                    continue
                src = os.path.join(d, f)
                rel = os.path.relpath(src, root)
                key = rel if root_name == "src/main/java" else os.path.join(root_name, rel)
                hit = [g for g in globs if fnmatch.fnmatch(key, g)]
                if hit:
                    used.update(hit)
                    continue
                dst = os.path.join(out, rel)
                os.makedirs(os.path.dirname(dst), exist_ok=True)
                os.symlink(src, dst)
    for g in globs:
        if g not in used:
            print("prepare.py: exclusion matches nothing: " + g)


def fix_values(d):
    """aapt (v1) reads <item type="id"> but not the <id> tag that newer AARs hold."""
    for root, _, files in os.walk(os.path.join(d, "res")):
        for f in files:
            if f.endswith(".xml") and os.path.basename(root).startswith("values"):
                path = os.path.join(root, f)
                text = open(path, encoding="utf-8").read()
                fixed = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                if fixed != text:
                    open(path, "w", encoding="utf-8").write(fixed)


def unpack_aars():
    aars = os.path.join(target, "aars")
    out = os.path.join(target, "aar")
    classes = os.path.join(target, "classes")
    os.makedirs(classes, exist_ok=True)
    libs = []
    for name in sorted(os.listdir(aars)) if os.path.isdir(aars) else []:
        if not name.endswith(".aar"):
            continue
        d = os.path.join(out, name[:-4])
        if not os.path.isdir(d):
            with zipfile.ZipFile(os.path.join(aars, name)) as z:
                z.extractall(d)
            fix_values(d)
        marker = os.path.join(d, ".unpacked-kt")
        if not os.path.exists(marker) or not os.path.isdir(os.path.join(classes, "androidx")):
            jars = [os.path.join(d, "classes.jar")]
            if os.path.isdir(os.path.join(d, "libs")):
                jars += [os.path.join(d, "libs", j) for j in os.listdir(os.path.join(d, "libs")) if j.endswith(".jar")]
            for j in jars:
                if os.path.exists(j):
                    with zipfile.ZipFile(j) as z:
                        for m in z.namelist():
                            # META-INF/*.kotlin_module: kotlinc finds the top-level functions of Kotlin AARs through them
                            if not m.startswith("META-INF/") or m.endswith(".kotlin_module"):
                                z.extract(m, classes)
            open(marker, "w").close()
        package = None
        manifest = os.path.join(d, "AndroidManifest.xml")
        if os.path.exists(manifest):
            m = re.search(r'package="([^"]+)"', open(manifest, encoding="utf-8").read())
            package = m.group(1) if m else None
        libs.append((d, package))
    return libs


def run_aapt(libs):
    gen = os.path.join(target, "generated-sources", "r")
    if os.path.isdir(gen):
        shutil.rmtree(gen)
    os.makedirs(gen)
    manifest = os.path.join(base, "src", "main", "AndroidManifest.xml")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", manifest, "-I", FRAMEWORK, "-J", gen, "-F", os.path.join(target, "resources.ap_"),
           "-S", os.path.join(base, "src", "main", "res")]
    for d, _ in libs:
        if os.path.isdir(os.path.join(d, "res")):
            cmd += ["-S", os.path.join(d, "res")]
    assets = os.path.join(base, "src", "main", "assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    extra = [p for p in R_PACKAGES] + sorted({p for _, p in libs if p})
    cmd += ["--extra-packages", ":".join(p for p in extra if p != APP_PACKAGE)]
    if subprocess.run(cmd).returncode != 0:
        sys.exit("prepare.py: aapt failed (see its errors above)")


def write_test_config():
    d = os.path.join(target, "test-classes", "com", "android", "tools")
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\n" % os.path.join(base, "src", "main", "AndroidManifest.xml"))
        f.write("android_resource_apk=%s\n" % os.path.join(target, "resources.ap_"))
        f.write("android_custom_package=%s\n" % APP_PACKAGE)


def link_kotlin_output():
    """kotlinc writes through target/kotlin-out (a link to target/classes): with its -d folder also on the
    classpath it cannot see the nested classes of the unpacked AARs."""
    link = os.path.join(target, "kotlin-out")
    os.makedirs(os.path.join(target, "classes"), exist_ok=True)
    if not os.path.islink(link):
        os.symlink("classes", link)


if __name__ == "__main__":
    link_kotlin_output()
    mirror_sources()
    run_aapt(unpack_aars())
    write_test_config()
