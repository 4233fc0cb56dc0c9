#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): unpacks the AAR dependencies, compiles the app's
and the libraries' resources with Debian's aapt into R classes and a resource apk, and writes
the test config Robolectric reads. Usage: android_res.py <basedir>"""
import glob, os, re, shutil, subprocess, sys, zipfile

base = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else ".")
target = os.path.join(base, "target")
android = os.path.join(target, "android")
aars_dir = os.path.join(android, "aars")
gen = os.path.join(target, "generated-sources", "r")
os.makedirs(aars_dir, exist_ok=True)
os.makedirs(gen, exist_ok=True)


def aar_list(name):
    path = os.path.join(android, name)
    if not os.path.exists(path):
        return []
    return [p for p in open(path).read().strip().split(os.pathsep) if p.endswith(".aar")]


def unpack(aar, classes):
    out = os.path.join(aars_dir, os.path.basename(aar)[:-4])
    if not os.path.isdir(out):
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
    for jar in [os.path.join(out, "classes.jar")] + glob.glob(os.path.join(out, "libs", "*.jar")):
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(classes, [n for n in z.namelist() if not n.startswith("META-INF/")])
    return out


def digestible_res(out):
    """aapt 1 reads older resource syntax: rewrite what the newer libraries use."""
    res, fixed = os.path.join(out, "res"), os.path.join(out, "res-aapt1")
    if not os.path.isdir(res):
        return None
    if os.path.isdir(fixed):
        return fixed
    shutil.copytree(res, fixed)
    declared = set()
    for xml in glob.glob(os.path.join(fixed, "*", "*.xml")):
        text = open(xml, encoding="utf-8").read()
        if "aapt:attr" in text:  # inline resources: left as an empty drawable
            text = '<shape xmlns:android="http://schemas.android.com/apk/res/android"/>\n'
            open(xml, "w", encoding="utf-8").write(text)
            continue
        if os.path.basename(os.path.dirname(xml)).startswith("values"):
            text = re.sub(r"<id\s+name=", '<item type="id" name=', text)
            text = re.sub(r'<attr\s[^>]*name="android:[^>]*>',
                          lambda m: re.sub(r'\s+format="[^"]*"', "", m.group(0)), text)
            for item in re.findall(r'<item\s[^>]*type="id"[^>]*>', text):
                declared.update(re.findall(r'name="([^"]+)"', item))
            open(xml, "w", encoding="utf-8").write(text)
    rtxt = os.path.join(out, "R.txt")
    if os.path.exists(rtxt):
        ids = [l.split()[2] for l in open(rtxt) if l.split()[1:2] == ["id"]]
        missing = [i for i in ids if i not in declared]
        if missing:
            os.makedirs(os.path.join(fixed, "values"), exist_ok=True)
            with open(os.path.join(fixed, "values", "aapt1_ids.xml"), "w") as f:
                f.write("<resources>\n%s</resources>\n" % "".join(
                    '<item type="id" name="%s"/>\n' % i for i in missing))
    return fixed


libs = [unpack(a, os.path.join(target, "classes")) for a in aar_list("aars-compile.txt")]
compile_aars = set(aar_list("aars-compile.txt"))
for a in aar_list("aars-test.txt"):
    if a not in compile_aars:
        unpack(a, os.path.join(target, "test-classes"))

assets = os.path.join(android, "assets")
shutil.rmtree(assets, ignore_errors=True)
os.makedirs(assets)
for src in [os.path.join(base, "src", "main", "assets")] + [os.path.join(l, "assets") for l in libs]:
    if os.path.isdir(src):
        shutil.copytree(src, assets, dirs_exist_ok=True)

cmd = ["aapt", "package", "-f", "--auto-add-overlay", "-M",
       os.path.join(base, "src", "main", "AndroidManifest.xml"), "-S", os.path.join(base, "src", "main", "res")]
for l in libs:
    res = digestible_res(l)
    if res:
        cmd += ["-S", res]
cmd += ["-A", assets, "-I", "/usr/share/android-framework-res/framework-res.apk", "-m", "-J", gen,
        "--output-text-symbols", android, "-F", os.path.join(android, "resources.ap_")]
subprocess.run(cmd, check=True)

# Each library's R with only its own symbols, at the values the app's table gave them.
final = {}
for line in open(os.path.join(android, "R.txt")):
    kind, typ, name, value = line.rstrip("\n").split(" ", 3)
    final[(typ, name)] = (kind, value)
for l in libs:
    rtxt, manifest = os.path.join(l, "R.txt"), os.path.join(l, "AndroidManifest.xml")
    if not os.path.exists(rtxt) or not os.path.exists(manifest):
        continue
    pkg = re.search(r'package="([^"]+)"', open(manifest).read()).group(1)
    classes = {}
    for line in open(rtxt):
        parts = line.split()
        if len(parts) < 3 or (parts[1], parts[2]) not in final:
            continue
        kind, value = final[(parts[1], parts[2])]
        classes.setdefault(parts[1], []).append(
            "    public static %s %s = %s;\n" % (kind, parts[2], value))
    path = os.path.join(gen, *pkg.split("."), "R.java")
    if pkg == "com.valdania.picture.edit" or not classes:
        continue
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "w") as f:
        f.write("package %s;\n\npublic final class R {\n" % pkg)
        for typ, fields in classes.items():
            f.write("  public static final class %s {\n%s  }\n" % (typ, "".join(fields)))
        f.write("}\n")

config = os.path.join(target, "test-classes", "com", "android", "tools", "test_config.properties")
os.makedirs(os.path.dirname(config), exist_ok=True)
with open(config, "w") as f:
    f.write("android_resource_apk=%s\n" % os.path.join(android, "resources.ap_"))
    f.write("android_merged_manifest=%s\n" % os.path.join(base, "src", "main", "AndroidManifest.xml"))
    f.write("android_custom_package=com.valdania.picture.edit\n")
