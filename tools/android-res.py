#!/usr/bin/env python3
"""Android part of the Maven build (run by exec-maven-plugin in generate-sources).

1. Puts the classes of every AAR that maven-dependency-plugin copied to target/aars into
   target/classes, so they are on the compile and test class paths.
2. Copies each AAR's res/ to target/aar-res, rewritten where Debian's aapt (v1) rejects it.
3. Copies src/main/res to target/app-res and adds values/public.xml, which pins every resource
   that the project defines to the id that the committed R.java files give it.
4. Runs aapt: target/resources.ap_ (loaded by Robolectric) and the R classes of the library
   packages (target/generated-sources/aapt). The R of the project's own two packages is the
   committed one.
"""
import glob
import os
import re
import shutil
import subprocess
import sys
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, "target")
AARS = os.path.join(TARGET, "aars")
CLASSES = os.path.join(TARGET, "classes")
AAR_RES = os.path.join(TARGET, "aar-res")
APP_RES = os.path.join(TARGET, "app-res")
GEN = os.path.join(TARGET, "generated-sources", "aapt")
RAW_GEN = os.path.join(TARGET, "aapt-r")
MANIFEST = os.path.join(ROOT, "src", "main", "AndroidManifest.xml")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
OWN_PACKAGES = {"com.jalmedor.camera", "com.jalmedor.basiclib"}
R_FILES = ["src/main/java/com/jalmedor/camera/R.java", "src/main/java/com/jalmedor/basiclib/R.java"]
VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "style": "style",
              "integer": "integer", "bool": "bool", "array": "array", "string-array": "array",
              "integer-array": "array", "plurals": "plurals", "attr": "attr", "declare-styleable": None}


def unzip_classes(aar, zf):
    stamp = os.path.join(CLASSES, ".aar-" + os.path.basename(aar))
    if os.path.exists(stamp):
        return
    for name in zf.namelist():
        if name == "classes.jar" or (name.startswith("libs/") and name.endswith(".jar")):
            with zf.open(name) as jar_file, zipfile.ZipFile(jar_file) as jar:
                for entry in jar.namelist():
                    # META-INF/*.kotlin_module is how Kotlin finds top-level functions
                    if entry.endswith("/") or "module-info" in entry or (
                            entry.startswith("META-INF/") and not entry.endswith(".kotlin_module")):
                        continue
                    jar.extract(entry, CLASSES)
    open(stamp, "w").close()


def folder_version(folder):
    m = re.search(r"-v(\d+)(?:-|$)", folder)
    return int(m.group(1)) if m else 0


def inline_macros(res_dir):
    """Material's <macro> tags: aapt v1 does not know them; use their values where referenced."""
    macros = {}
    for path in glob.glob(os.path.join(res_dir, "values*", "*.xml")):
        text = open(path, encoding="utf-8").read()
        for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', text):
            macros[name] = value.strip()
    if not macros:
        return
    for path in glob.glob(os.path.join(res_dir, "*", "*.xml")):
        text = open(path, encoding="utf-8").read()
        new = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", text)
        new = re.sub(r"@macro/([A-Za-z0-9_.]+)", lambda m: macros.get(m.group(1), m.group(0)), new)
        if new != text:
            open(path, "w", encoding="utf-8").write(new)


def fix_values(text):
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id name="([^"]+)">\s*</id>', r'<item type="id" name="\1"/>', text)
    # a dimen given as a percentage
    text = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>',
                  r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
    # framework attrs re-declared with a format
    text = re.sub(r'<attr (format="[^"]*" )name="(android:[^"]+)"', r'<attr name="\2"', text)
    text = re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"', r'<attr name="\1"', text)
    # android:lStar is newer than framework-res (API 29): a local attr whose styleable field
    # keeps the name ..._android_lStar
    if '<attr name="android:lStar"/>' in text:
        text = text.replace('<attr name="android:lStar"/>', '<attr name="android_lStar"/>')
        text = text.replace("</resources>", '<attr name="android_lStar" format="float"/></resources>', 1)
    return text


def fix_layout(text):
    # forward references: aapt v1 wants the first mention of an id to create it
    return re.sub(r'"@id/', '"@+id/', text)


def copy_aar_res(aar, zf):
    names = [n for n in zf.namelist() if n.startswith("res/") and not n.endswith("/")]
    if not names:
        return None
    base = os.path.basename(aar)[:-4]
    dest = os.path.join(AAR_RES, base)
    manifest = zf.read("AndroidManifest.xml").decode("utf-8")
    package = re.search(r'package="([^"]+)"', manifest).group(1)
    if os.path.isdir(dest):
        return dest, package
    for name in names:
        folder = name.split("/")[1]
        if folder_version(folder) > 29:
            continue
        out = os.path.join(dest, name)
        os.makedirs(os.path.dirname(out), exist_ok=True)
        data = zf.read(name)
        if name.endswith(".xml"):
            text = data.decode("utf-8")
            if folder.startswith("values"):
                text = fix_values(text)
            elif folder.startswith("layout"):
                text = fix_layout(text)
            data = text.encode("utf-8")
        with open(out, "wb") as f:
            f.write(data)
    res_dir = os.path.join(dest, "res")
    inline_macros(res_dir)
    return dest, package


def read_r_ids():
    ids = {}
    for rel in R_FILES:
        kind = None
        for line in open(os.path.join(ROOT, rel), encoding="utf-8"):
            m = re.search(r"static final class (\w+)", line)
            if m:
                kind = m.group(1)
                continue
            m = re.search(r"int (\w+) = (0x[0-9a-fA-F]+|\d+);", line)
            if m and kind not in ("styleable", "attr", "anim"):
                ids[(kind, m.group(1))] = int(m.group(2), 0)
    return ids


def defined_resources(res_dir):
    defined = {}
    for folder in os.listdir(res_dir):
        path = os.path.join(res_dir, folder)
        kind = folder.split("-")[0]
        for file in os.listdir(path):
            full = os.path.join(path, file)
            if kind == "values":
                text = open(full, encoding="utf-8").read()
                for tag, name in re.findall(r'<([\w-]+)\s[^>]*?name="([^"]+)"', text):
                    if tag == "item":
                        m = re.search(r'<item\s[^>]*name="%s"[^>]*>' % re.escape(name), text)
                        t = re.search(r'type="([^"]+)"', m.group(0)) if m else None
                        if t:
                            defined[(t.group(1), name)] = name
                        continue
                    if tag in VALUE_TAGS and VALUE_TAGS[tag]:
                        defined[(VALUE_TAGS[tag], name.replace(".", "_"))] = name
            else:
                defined[(kind, file.split(".")[0])] = file.split(".")[0]
                if file.endswith(".xml") and kind in ("layout", "menu", "drawable"):
                    for name in re.findall(r'@\+id/(\w+)', open(full, encoding="utf-8").read()):
                        defined[("id", name)] = name
    return defined


def app_res():
    if os.path.isdir(APP_RES):
        shutil.rmtree(APP_RES)
    src = os.path.join(ROOT, "src", "main", "res")
    if os.path.isdir(src):
        shutil.copytree(src, APP_RES)
    os.makedirs(os.path.join(APP_RES, "values"), exist_ok=True)
    ids = read_r_ids()
    defined = defined_resources(APP_RES)
    lines = ['<?xml version="1.0" encoding="utf-8"?>', "<resources>"]
    declared_ids = []
    for (kind, name), value in sorted(ids.items(), key=lambda kv: kv[1]):
        if (kind, name) in defined:
            lines.append('    <public type="%s" name="%s" id="0x%08x"/>' % (kind, defined[(kind, name)], value))
    # an id made only by @+id in a layout must be declared to be pinned
    for (kind, name) in sorted(defined):
        if kind == "id" and (kind, name) in ids:
            declared_ids.append('    <item type="id" name="%s"/>' % name)
    lines.append("</resources>")
    with open(os.path.join(APP_RES, "values", "public.xml"), "w", encoding="utf-8") as f:
        f.write("\n".join(lines) + "\n")
    with open(os.path.join(APP_RES, "values", "ids_pinned.xml"), "w", encoding="utf-8") as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' + "\n".join(declared_ids) + "\n</resources>\n")


def main():
    os.makedirs(CLASSES, exist_ok=True)
    os.makedirs(AAR_RES, exist_ok=True)
    libs = []
    for aar in sorted(glob.glob(os.path.join(AARS, "*.aar"))):
        with zipfile.ZipFile(aar) as zf:
            unzip_classes(aar, zf)
            found = copy_aar_res(aar, zf)
            if found:
                libs.append(found)
    app_res()
    if os.path.isdir(RAW_GEN):
        shutil.rmtree(RAW_GEN)
    os.makedirs(RAW_GEN)
    packages = sorted({pkg for _, pkg in libs} - OWN_PACKAGES)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", MANIFEST, "-S", APP_RES]
    for dest, _ in libs:
        cmd += ["-S", os.path.join(dest, "res")]
    cmd += ["-I", FRAMEWORK, "-F", os.path.join(TARGET, "resources.ap_"), "-J", RAW_GEN,
            "--extra-packages", ":".join(packages)]
    result = subprocess.run(cmd, capture_output=True, text=True)
    if result.returncode != 0:
        sys.stderr.write(result.stderr)
        sys.exit(result.returncode)
    if os.path.isdir(GEN):
        shutil.rmtree(GEN)
    for r in glob.glob(os.path.join(RAW_GEN, "**", "R.java"), recursive=True):
        package = os.path.relpath(os.path.dirname(r), RAW_GEN).replace(os.sep, ".")
        if package in OWN_PACKAGES:
            continue
        out = os.path.join(GEN, os.path.relpath(r, RAW_GEN))
        os.makedirs(os.path.dirname(out), exist_ok=True)
        shutil.copy(r, out)


if __name__ == "__main__":
    main()
