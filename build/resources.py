#!/usr/bin/env python3
"""Build step: compiles src/main/res with Debian's aapt into target/resources.ap_ and generates the R
that javac compiles. Every resource that res/ defines and the first commit's R table
(src/main/java/InternetRadio/all/R.java) names is pinned to its id there through a generated
values/public.xml; other names get ids from aapt. Also writes the test_config.properties through which
Robolectric finds the resources apk, the manifest and the assets.
Usage: resources.py BASEDIR FRAMEWORK_RES_APK"""
import os, re, shutil, subprocess, sys
from xml.etree import ElementTree
from xml.sax.saxutils import quoteattr

base, framework = sys.argv[1], sys.argv[2]
main = os.path.join(base, 'src', 'main')
target = os.path.join(base, 'target')
res = os.path.join(target, 'res')

table = {}
cls = None
for line in open(os.path.join(main, 'java', 'InternetRadio', 'all', 'R.java'), encoding='utf-8'):
    m = re.match(r'\s*public static final class (\w+)', line)
    if m:
        cls = m.group(1)
        continue
    m = re.match(r'\s*public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;', line)
    if m and cls != 'styleable':
        table[(cls, m.group(1))] = int(m.group(2), 0)

shutil.rmtree(res, ignore_errors=True)
shutil.copytree(os.path.join(main, 'res'), res)

defined, ids, value_ids = set(), set(), set()
for folder in sorted(os.listdir(res)):
    kind = folder.split('-')[0]
    for name in sorted(os.listdir(os.path.join(res, folder))):
        text = open(os.path.join(res, folder, name), encoding='utf-8', errors='replace').read()
        ids.update(re.findall(r'@\+id/(\w+)', text))
        if kind != 'values':
            defined.add((kind, name.split('.')[0]))
            continue
        for el in ElementTree.fromstring(text).iter():
            rtype = {'string-array': 'array', 'integer-array': 'array', 'item': el.get('type')}.get(el.tag, el.tag)
            if el.get('name') and rtype not in (None, 'resources', 'declare-styleable', 'enum', 'flag'):
                defined.add((rtype, el.get('name')))
                if rtype == 'id':
                    value_ids.add(el.get('name'))
defined.update(('id', i) for i in ids)

lines = ['<?xml version="1.0" encoding="utf-8"?>', '<resources>']
lines += ['    <item type="id" name=%s/>' % quoteattr(i) for i in sorted(ids - value_ids)]
pins = {}
for kind, name in sorted(defined):
    rid = table.get((kind, name.replace('.', '_')))
    if rid is not None:
        pins[(kind, name)] = rid
# Code walks some ids as ranges (tab_bt_1..tab_bt_5): new ids are numbered here, in natural order above
# the table's, so that such a family stays consecutive (aapt would fill the gaps between pinned ids).
free = max([rid for (kind, _), rid in table.items() if kind == 'id'] or [0x7f0b0000]) + 1
natural = lambda name: [int(p) if p.isdigit() else p for p in re.split(r'(\d+)', name)]
for name in sorted((n for k, n in defined if k == 'id' and ('id', n) not in pins), key=natural):
    pins[('id', name)] = free
    free += 1
for (kind, name), rid in sorted(pins.items()):
    lines.append('    <public type="%s" name=%s id="0x%08x"/>' % (kind, quoteattr(name), rid))
lines.append('</resources>')
os.makedirs(os.path.join(res, 'values'), exist_ok=True)
open(os.path.join(res, 'values', 'public.xml'), 'w', encoding='utf-8').write('\n'.join(lines) + '\n')

gen = os.path.join(target, 'generated-sources', 'aapt')
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)
apk = os.path.join(target, 'resources.ap_')
assets = os.path.join(main, 'assets')
cmd = ['aapt', 'package', '-f', '-m', '-J', gen, '-M', os.path.join(main, 'AndroidManifest.xml'),
       '-S', res, '-I', framework, '-F', apk]
if os.path.isdir(assets):
    cmd += ['-A', assets]
# the served sticky list (an aar) brings resources of its own, with an R in its own package
sticky = os.path.join(target, 'aar', 'stickylistheaders', 'res')
if os.path.isdir(sticky):
    cmd += ['-S', sticky, '--auto-add-overlay', '--extra-packages', 'se.emilsjolander.stickylistheaders']
subprocess.run(cmd, check=True)
# javac reads the generated R from a folder of its own: the compiler's excludes keep the first commit's
# R.java (InternetRadio/all/R.java) out, and would match the generated one at the same relative path.
out = os.path.join(target, 'generated-sources', 'r', 'gen')
shutil.rmtree(os.path.dirname(out), ignore_errors=True)
os.makedirs(out)
shutil.move(os.path.join(gen, 'InternetRadio', 'all', 'R.java'), os.path.join(out, 'R.java'))
if os.path.isdir(sticky):
    shutil.move(os.path.join(gen, 'se'), os.path.join(os.path.dirname(out), 'se'))

props = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
os.makedirs(props, exist_ok=True)
with open(os.path.join(props, 'test_config.properties'), 'w') as f:
    f.write('android_resource_apk=%s\n' % apk)
    f.write('android_merged_manifest=%s\n' % os.path.join(main, 'AndroidManifest.xml'))
    f.write('android_merged_assets=%s\n' % assets)
    f.write('android_custom_package=InternetRadio.all\n')
