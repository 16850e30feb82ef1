#!/usr/bin/env python3
"""Build step run by Maven (exec-maven-plugin, generate-sources).

Maven puts no AAR on a class path, so this unpacks the AARs that maven-dependency-plugin copied to
target/aars/{main,test}: the classes of each classes.jar and libs/*.jar go to target/classes (test
AARs to target/test-classes), each res/ folder to target/aar-res/<aar>/res. Then Debian's aapt makes
R.java (app package plus every library package that has resources) and target/resources.ap_, which
Robolectric loads.
"""
import io
import os
import re
import shutil
import subprocess
import sys
import zipfile

FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk"
NO_R_PACKAGES = {"androidx.lifecycle.ktx"}  # src/main/java holds this R class itself


def extract_classes(jar_bytes, out_dir):
    with zipfile.ZipFile(io.BytesIO(jar_bytes)) as jar:
        for entry in jar.infolist():
            name = entry.filename
            # Kotlin finds top-level declarations (e.g. lifecycleScope) through *.kotlin_module files.
            if entry.is_dir() or (name.startswith("META-INF/") and not name.endswith(".kotlin_module")):
                continue
            target = os.path.join(out_dir, name)
            os.makedirs(os.path.dirname(target), exist_ok=True)
            with open(target, "wb") as f:
                f.write(jar.read(entry))


def fix_for_aapt_v1(path, text):
    """Rewrites the newer forms that aapt v1 rejects."""
    if "/values" in path:
        text = re.sub(r"<id\s+name=", '<item type="id" name=', text)
        text = re.sub(r'<attr\s+format="[^"]*"\s+name="(android:[^"]+)"', r'<attr name="\1"', text)
        text = re.sub(r'<attr\s+name="(android:[^"]+)"\s+format="[^"]*"', r'<attr name="\1"', text)
    if "/layout" in path:
        text = text.replace('"@id/', '"@+id/')
    return text


def unpack(aar_dir, classes_dir, res_root):
    packages, res_dirs = [], []
    if not os.path.isdir(aar_dir):
        return packages, res_dirs
    for aar_name in sorted(os.listdir(aar_dir)):
        if not aar_name.endswith(".aar"):
            continue
        with zipfile.ZipFile(os.path.join(aar_dir, aar_name)) as aar:
            names = aar.namelist()
            for name in names:
                if name == "classes.jar" or (name.startswith("libs/") and name.endswith(".jar")):
                    extract_classes(aar.read(name), classes_dir)
            res_files = [n for n in names if n.startswith("res/") and not n.endswith("/")]
            if res_root is None or not res_files:
                continue
            manifest = aar.read("AndroidManifest.xml").decode("utf-8")
            package = re.search(r'package="([^"]+)"', manifest).group(1)
            out = os.path.join(res_root, aar_name[:-4])
            for name in res_files:
                target = os.path.join(out, name)
                os.makedirs(os.path.dirname(target), exist_ok=True)
                data = aar.read(name)
                if name.endswith(".xml"):
                    data = fix_for_aapt_v1(name, data.decode("utf-8")).encode("utf-8")
                with open(target, "wb") as f:
                    f.write(data)
            res_dirs.append(os.path.join(out, "res"))
            if package not in NO_R_PACKAGES:
                packages.append(package)
    return packages, res_dirs


def main():
    base = sys.argv[1] if len(sys.argv) > 1 else "."
    target = os.path.join(base, "target")
    res_root = os.path.join(target, "aar-res")
    r_dir = os.path.join(target, "generated-sources", "r")
    shutil.rmtree(res_root, ignore_errors=True)
    shutil.rmtree(r_dir, ignore_errors=True)
    os.makedirs(r_dir)

    packages, res_dirs = unpack(os.path.join(target, "aars", "main"),
                                os.path.join(target, "classes"), res_root)
    unpack(os.path.join(target, "aars", "test"), os.path.join(target, "test-classes"), None)

    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay",
           "-M", os.path.join(base, "src", "main", "AndroidManifest.xml"),
           "-I", FRAMEWORK_RES,
           "-J", r_dir,
           "-F", os.path.join(target, "resources.ap_"),
           "-S", os.path.join(base, "src", "main", "res")]
    for res in res_dirs:
        cmd += ["-S", res]
    if packages:
        cmd += ["--extra-packages", ":".join(sorted(set(packages)))]
    print("aapt: app res, then " + ", ".join(res_dirs))
    sys.exit(subprocess.call(cmd))


if __name__ == "__main__":
    main()
