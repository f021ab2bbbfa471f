#!/usr/bin/env python3
"""Build step run by Maven before compiling (see pom.xml, exec-maven-plugin).

1. Unpacks the AARs Maven copied into <build>/aars: classes into <build>/classes, res patched
   for Debian's aapt v1; the test AARs' classes into <build>/test-classes.
2. Copies src/main/java, less the files named in build/left-out.txt, into <build>/src-included.
3. Writes BuildConfig classes from build/build-config.properties.
4. Runs aapt: R classes for the app, its library packages and the AARs, and <build>/resources.ap_.
5. Writes com/android/tools/test_config.properties, which tells Robolectric where they are.
"""
import os, re, shutil, subprocess, sys, zipfile

base, out = os.path.abspath(sys.argv[1]), os.path.abspath(sys.argv[2])
APP_PACKAGE = 'us.brinonex.elsa'
LIBRARY_PACKAGES = ['com.syvinor.shake', 'com.obritec.sdk']
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'


def unpack(aar, dest):
    stamp = os.path.join(dest, '.stamp')
    if os.path.exists(stamp) and os.path.getmtime(stamp) >= os.path.getmtime(aar):
        return
    shutil.rmtree(dest, ignore_errors=True)
    with zipfile.ZipFile(aar) as z:
        z.extractall(dest)
    patch_res(os.path.join(dest, 'res'))
    open(stamp, 'w').close()


def patch_res(res):
    """Three text patches without which aapt v1 refuses AAR resources made by AAPT2."""
    if not os.path.isdir(res):
        return
    for dp, _, fns in os.walk(res):
        for fn in fns:
            if not fn.endswith('.xml'):
                continue
            p = os.path.join(dp, fn)
            s = open(p, encoding='utf-8').read()
            t = s
            if os.path.basename(dp).startswith('values'):
                t = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', t)
                t = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', t)
                t = re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"', r'<attr name="\1"', t)
            if os.path.basename(dp).startswith('layout'):
                t = t.replace('"@id/', '"@+id/')
            if t != s:
                open(p, 'w', encoding='utf-8').write(t)


def extract_classes(aar_dir, dest):
    jars = [os.path.join(aar_dir, 'classes.jar')]
    libs = os.path.join(aar_dir, 'libs')
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith('.jar')]
    for jar in jars:
        if not os.path.exists(jar):
            continue
        with zipfile.ZipFile(jar) as z:
            for n in z.namelist():
                if n.endswith('/') or n == 'META-INF/MANIFEST.MF':
                    continue
                target = os.path.join(dest, n)
                os.makedirs(os.path.dirname(target), exist_ok=True)
                with z.open(n) as src, open(target, 'wb') as dst:
                    shutil.copyfileobj(src, dst)


def aar_package(aar_dir):
    m = open(os.path.join(aar_dir, 'AndroidManifest.xml'), encoding='utf-8').read()
    return re.search(r'package="([^"]+)"', m).group(1)


def unpack_all():
    aar_dirs = []
    for folder, classes in (('aars', 'classes'), ('test-aars', 'test-classes')):
        src = os.path.join(out, folder)
        if not os.path.isdir(src):
            continue
        for aar in sorted(os.listdir(src)):
            if not aar.endswith('.aar'):
                continue
            dest = os.path.join(out, 'aar', aar[:-4])
            fresh = not os.path.exists(os.path.join(dest, '.stamp'))
            unpack(os.path.join(src, aar), dest)
            if fresh or folder == 'test-aars' or not os.path.isdir(os.path.join(out, classes)):
                extract_classes(dest, os.path.join(out, classes))
            if folder == 'aars':
                aar_dirs.append(dest)
    return aar_dirs


def copy_sources():
    left_out = set()
    for line in open(os.environ.get('LEFT_OUT_FILE') or os.path.join(base, 'build', 'left-out.txt'), encoding='utf-8'):
        line = line.strip()
        if line and not line.startswith('#'):
            left_out.add(line)
    root = os.path.join(base, 'src', 'main', 'java')
    dest = os.path.join(out, 'src-included')
    shutil.rmtree(dest, ignore_errors=True)
    for dp, _, fns in os.walk(root):
        for fn in fns:
            rel = os.path.relpath(os.path.join(dp, fn), root)
            if rel in left_out or not fn.endswith(('.java', '.kt')):
                continue
            os.makedirs(os.path.join(dest, os.path.dirname(rel)), exist_ok=True)
            shutil.copy2(os.path.join(dp, fn), os.path.join(dest, rel))
    # EXTRA_SRC: source folders of work in progress, for a private build only.
    for extra in filter(None, os.environ.get('EXTRA_SRC', '').split(':')):
        shutil.copytree(extra, dest, dirs_exist_ok=True)


def java_literal(kind, value):
    if kind == 'String':
        return '"' + value.replace('\\', '\\\\').replace('"', '\\"') + '"'
    if kind == 'long':
        return value + 'L'
    return value


def write_build_config(gen):
    """build/build-config.properties: `package.Class.FIELD = type value` a line."""
    classes = {}
    for line in open(os.environ.get('BUILD_CONFIG_FILE') or os.path.join(base, 'build', 'build-config.properties'),
                     encoding='utf-8'):
        line = line.strip()
        if not line or line.startswith('#'):
            continue
        key, value = [x.strip() for x in line.split('=', 1)]
        kind, _, literal = value.partition(' ')
        cls, field = key.rsplit('.', 1)
        classes.setdefault(cls, []).append((kind, field, literal.strip()))
    for cls, fields in classes.items():
        pkg, name = cls.rsplit('.', 1)
        path = os.path.join(gen, *pkg.split('.'), name + '.java')
        os.makedirs(os.path.dirname(path), exist_ok=True)
        body = ''.join('  public static final %s %s = %s;\n' % (k, f, java_literal(k, v)) for k, f, v in fields)
        open(path, 'w', encoding='utf-8').write(
            '/** Generated by build/prepare.py from build/build-config.properties. */\n'
            'package %s;\n\npublic final class %s {\n%s}\n' % (pkg, name, body))


def run_aapt(aar_dirs, gen):
    res_dirs = [os.path.join(base, 'src', 'main', 'res')]
    packages = set(LIBRARY_PACKAGES)
    for d in aar_dirs:
        if os.path.isdir(os.path.join(d, 'res')) and os.listdir(os.path.join(d, 'res')):
            res_dirs.append(os.path.join(d, 'res'))
        rtxt = os.path.join(d, 'R.txt')
        if os.path.exists(rtxt) and os.path.getsize(rtxt) > 0:
            packages.add(aar_package(d))
    packages.discard(APP_PACKAGE)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '--min-sdk-version', '21', '--target-sdk-version', '34',
           '-M', os.path.join(base, 'src', 'main', 'AndroidManifest.xml'), '-I', FRAMEWORK]
    for r in res_dirs:
        cmd += ['-S', r]
    assets = os.path.join(base, 'src', 'main', 'assets')
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    cmd += ['-J', gen, '--extra-packages', ':'.join(sorted(packages)),
            '-F', os.path.join(out, 'resources.ap_')]
    subprocess.run(cmd, check=True)


def write_test_config():
    d = os.path.join(out, 'test-config', 'com', 'android', 'tools')
    os.makedirs(d, exist_ok=True)
    open(os.path.join(d, 'test_config.properties'), 'w').write(
        'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n' % (
            os.path.join(out, 'resources.ap_'),
            os.path.join(base, 'src', 'main', 'AndroidManifest.xml'), APP_PACKAGE))


def main():
    gen = os.path.join(out, 'generated', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    aar_dirs = unpack_all()
    copy_sources()
    write_build_config(gen)
    run_aapt(aar_dirs, gen)
    write_test_config()


main()
