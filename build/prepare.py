#!/usr/bin/env python3
"""Prepares the Android side of the Maven build (run by exec-maven-plugin in generate-sources).

1. Copies src/main/java, less the files named in build/excluded-sources.txt, and stubs/ to
   target/app-sources: the one source set that both kotlinc and javac compile.
2. Unpacks each AAR that copy-dependencies left in target/aars: its classes.jar (and libs/*.jar) go to
   target/classes, its res/ is compiled by aapt2.
3. Links the libraries' and the app's resources with the manifest into target/app.ap_, writing R for
   com.zoho.survey and for every library package,, and tells Robolectric where they are.
"""
import fnmatch, os, re, shutil, subprocess, sys, zipfile

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = sys.argv[1] if len(sys.argv) > 1 else os.path.join(BASE, 'target')
FRAMEWORK = os.path.join(TARGET, 'framework', 'framework-res.apk')
APP_PACKAGE = 'com.zoho.survey'


def run(*cmd):
    result = subprocess.run(cmd, capture_output=True, text=True)
    if result.returncode:
        sys.exit(' '.join(cmd[:3]) + ' failed:\n' + result.stdout + result.stderr)


def copy_sources():
    with open(os.path.join(BASE, 'build', 'excluded-sources.txt')) as f:
        patterns = [l.strip() for l in f if l.strip() and not l.startswith('#')]
    dest = os.path.join(TARGET, 'app-sources')
    shutil.rmtree(dest, ignore_errors=True)
    shutil.copytree(os.path.join(BASE, 'stubs'), dest)
    src = os.path.join(BASE, 'src', 'main', 'java')
    for root, _, files in os.walk(src):
        for name in files:
            path = os.path.relpath(os.path.join(root, name), src)
            if not any(fnmatch.fnmatch(path, p) for p in patterns):
                os.makedirs(os.path.join(dest, os.path.dirname(path)), exist_ok=True)
                shutil.copy2(os.path.join(src, path), os.path.join(dest, path))


def unpack_libraries():
    """Returns (compiled resource zips, manifest packages) of the AARs."""
    classes = os.path.join(TARGET, 'classes')
    zips, packages = [], []
    aars = os.path.join(TARGET, 'aars')
    for aar in sorted(os.listdir(aars)):
        name = aar[:-4]
        out = os.path.join(TARGET, 'aar', name)
        if not os.path.isdir(out):
            zipfile.ZipFile(os.path.join(aars, aar)).extractall(out)
            jars = [os.path.join(out, 'classes.jar')]
            libs = os.path.join(out, 'libs')
            if os.path.isdir(libs):
                jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith('.jar')]
            for jar in jars:
                if os.path.isfile(jar):
                    with zipfile.ZipFile(jar) as z:
                        z.extractall(classes, [n for n in z.namelist() if not n.startswith('META-INF/')
                                                or n.endswith('.kotlin_module')])
        manifest = open(os.path.join(out, 'AndroidManifest.xml')).read()
        packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
        res = os.path.join(out, 'res')
        if os.path.isdir(res) and os.listdir(res):
            flat = os.path.join(TARGET, 'res-compiled', name + '.zip')
            if not os.path.isfile(flat):
                os.makedirs(os.path.dirname(flat), exist_ok=True)
                run('aapt2', 'compile', '--dir', res, '-o', flat)
            zips.append(flat)
    return zips, packages


def framework_apk():
    """aapt2 links against the resource table of android-all 13 (the API 35 jar's is unreadable to
    Debian's aapt2, and Debian's API 29 framework-res.apk lacks android:lStar)."""
    if not os.path.isfile(FRAMEWORK):
        with zipfile.ZipFile(os.path.join(TARGET, 'framework', 'android-all-13.jar')) as jar, \
                zipfile.ZipFile(FRAMEWORK, 'w', zipfile.ZIP_STORED) as apk:
            for name in ('AndroidManifest.xml', 'resources.arsc'):
                apk.writestr(name, jar.read(name))


def link(zips, packages):
    app_flat = os.path.join(TARGET, 'res-compiled', 'app.zip')
    run('aapt2', 'compile', '--dir', os.path.join(BASE, 'src', 'main', 'res'), '-o', app_flat)
    manifest = os.path.join(BASE, 'src', 'main', 'AndroidManifest.xml')
    apk = os.path.join(TARGET, 'app.ap_')
    r_dir = os.path.join(TARGET, 'generated-sources', 'r')
    shutil.rmtree(r_dir, ignore_errors=True)
    cmd = ['aapt2', 'link', '--auto-add-overlay', '--no-version-vectors', '-I', FRAMEWORK,
           '--manifest', manifest, '-o', apk, '--java', r_dir, '--custom-package', APP_PACKAGE,
           '--extra-packages', ':'.join(sorted(set(packages)))]
    for z in zips + [app_flat]:
        cmd += ['-R', z]
    run(*cmd)
    config = os.path.join(TARGET, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    assets = os.path.join(BASE, 'src', 'main', 'assets')
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_merged_assets=%s\n'
                'android_custom_package=%s\n' % (manifest, apk, assets, APP_PACKAGE))


if __name__ == '__main__':
    copy_sources()
    framework_apk()
    link(*unpack_libraries())
