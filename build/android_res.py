#!/usr/bin/env python3
"""Build step run by the pom (exec-maven-plugin, generate-sources).

Debian's aapt (aapt1) links src/main/res, stubs/res and the unpacked AARs' res (target/aar) into
target/resources.ap_ and writes R for the app and for every library package. The AARs' res use
aapt2 syntax, so each is copied with the rewrites that aapt1 needs. The AARs' classes go into
target/classes, where the compilers and the tests find them, and Robolectric is told where the
linked resources are.
Usage: android_res.py <project dir> <target dir>
"""
import os, re, shutil, subprocess, sys, zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APP_PACKAGE = "cn.com.cyrotor.flutterhouse730"
# Packages whose R the project's own resources also serve (second library, SDK stand-in).
OWN_PACKAGES = ["com.cyrotor.android.library", "sdk.vrview.meeting.core"]

project, target = sys.argv[1], sys.argv[2]
aar_dir = os.path.join(target, "aar")
res_out = os.path.join(target, "aar-res")
classes = os.path.join(target, "classes")
gen = os.path.join(target, "generated-sources", "r")
manifest = os.path.join(project, "src", "main", "AndroidManifest.xml")
apk = os.path.join(target, "resources.ap_")


def qualifier_too_new(folder):
    m = re.search(r"-v(\d+)$", folder)
    return m is not None and int(m.group(1)) > 29


def rewrite_values(text, macros):
    text = re.sub(r"<macro name=\"[^\"]+\">.*?</macro>", "", text, flags=re.S)
    text = re.sub(r"<id name=\"([^\"]+)\"\s*/>", r'<item type="id" name="\1"/>', text)
    text = re.sub(r"<id name=\"([^\"]+)\"\s*>\s*</id>", r'<item type="id" name="\1"/>', text)
    text = re.sub(r"<dimen name=\"([^\"]+)\">([^<]*%)</dimen>",
                  r'<item name="\1" type="dimen" format="fraction">\2</item>', text)

    def styleable(m):
        # aapt1 takes each attr once per styleable: keep the one that gives its format, if any.
        attrs = list(re.finditer(r"<attr\b[^>]*?/>|<attr\b[^>]*?>.*?</attr>", m.group(0), flags=re.S))
        keep = {}
        for a in attrs:
            name = re.search(r"\bname=\"([^\"]+)\"", a.group(0)).group(1)
            if name not in keep or ("format=" in a.group(0) and "format=" not in keep[name].group(0)):
                keep[name] = a
        out, pos = [], 0
        for a in attrs:
            out.append(m.group(0)[pos:a.start()])
            pos = a.end()
            name = re.search(r"\bname=\"([^\"]+)\"", a.group(0)).group(1)
            if keep[name] is a:
                tag = a.group(0)
                if name.startswith("android:"):
                    tag = re.sub(r"\s+format=\"[^\"]*\"", "", tag)
                out.append(tag)
        out.append(m.group(0)[pos:])
        return "".join(out)

    return re.sub(r"<declare-styleable\b.*?</declare-styleable>", styleable, text, flags=re.S)


def rewrite(src_res, dst_res, macros):
    os.makedirs(dst_res, exist_ok=True)
    for folder in sorted(os.listdir(src_res)):
        if qualifier_too_new(folder):
            continue
        os.makedirs(os.path.join(dst_res, folder), exist_ok=True)
        for name in os.listdir(os.path.join(src_res, folder)):
            src = os.path.join(src_res, folder, name)
            dst = os.path.join(dst_res, folder, name)
            if not name.endswith(".xml"):
                shutil.copyfile(src, dst)
                continue
            with open(src, encoding="utf-8") as f:
                text = f.read()
            for key, value in macros.items():
                text = text.replace("@macro/" + key, value)
            text = re.sub(r"\s+android:lStar=\"[^\"]*\"", "", text)
            text = re.sub(r"<attr name=\"android:lStar\"\s*/>", "", text)
            if folder.startswith("values"):
                text = rewrite_values(text, macros)
            elif folder.startswith("layout"):
                text = text.replace('"@id/', '"@+id/')
            with open(dst, "w", encoding="utf-8") as f:
                f.write(text)


def main():
    libraries = []  # (package, rewritten res dir or None)
    macros = {}
    for aar in sorted(f for f in os.listdir(aar_dir) if f.endswith(".aar")):
        name = aar[:-4]
        root = os.path.join(aar_dir, name)
        if not os.path.isdir(root):
            with zipfile.ZipFile(os.path.join(aar_dir, aar)) as z:
                z.extractall(root)
        with open(os.path.join(root, "AndroidManifest.xml"), encoding="utf-8") as f:
            package = re.search(r"package=\"([^\"]+)\"", f.read()).group(1)
        res = os.path.join(root, "res")
        if os.path.isdir(res):
            for dirpath, _, files in os.walk(res):
                for file in files:
                    if file.endswith(".xml"):
                        with open(os.path.join(dirpath, file), encoding="utf-8") as f:
                            macros.update(re.findall(r"<macro name=\"([^\"]+)\">([^<]*)</macro>", f.read()))
        libraries.append((package, name, res if os.path.isdir(res) else None))
        libs = os.path.join(root, "libs")
        jars = [os.path.join(libs, j) for j in sorted(os.listdir(libs))] if os.path.isdir(libs) else []
        for jar in [os.path.join(root, "classes.jar")] + jars:
            if os.path.isfile(jar):
                with zipfile.ZipFile(jar) as z:
                    z.extractall(classes, [n for n in z.namelist()
                                         if not n.startswith("META-INF/") or n.endswith(".kotlin_module")])

    shutil.rmtree(res_out, ignore_errors=True)
    res_dirs = [os.path.join(project, d) for d in ("src/main/res", "stubs/res")
                if os.path.isdir(os.path.join(project, d))]
    for package, name, res in libraries:
        if res:
            rewrite(res, os.path.join(res_out, name), macros)
            res_dirs.append(os.path.join(res_out, name))

    os.makedirs(gen, exist_ok=True)
    packages = sorted({p for p, _, _ in libraries} | set(OWN_PACKAGES))
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", manifest,
           "-I", FRAMEWORK, "-J", gen, "-F", apk, "--custom-package", APP_PACKAGE,
           "--extra-packages", ":".join(packages)]
    for d in res_dirs:
        cmd += ["-S", d]
    subprocess.run(cmd, check=True)

    config = os.path.join(target, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n"
                % (apk, manifest, APP_PACKAGE))


main()
