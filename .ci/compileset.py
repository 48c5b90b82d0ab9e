#!/usr/bin/env python3
"""Recomputes the compile set of the checkout in the current folder and rewrites pom.xml:
the Kotlin step's <sourceDir> list (the .kt files that compile) and the maven-compiler-plugin
<excludes> list (the .java files that do not compile yet, whole folders where nothing compiles).
Usage: python3 .ci/compileset.py [--report]   (from the checkout; --report only prints)
It also rewrites the README's list of what is left out, with the first thing each file lacks.
Prints the files that left or joined the compile set against the pom it found.
It starts from a clean target, so that no stale class of an earlier build lets a file in."""
import subprocess, re, os, sys, glob, collections
report = '--report' in sys.argv
POM = 'pom.xml'
pom0 = open(POM).read()

def kt_block(kts):
    return ''.join('                <sourceDir>${basedir}/%s</sourceDir>\n' % k for k in kts)

def set_kts(s, kts):
    return re.sub(r'(<sourceDirs>\n)(?:\s*<sourceDir>[^<]*</sourceDir>\n)*', lambda m: m.group(1) + kt_block(kts), s, count=1)

def set_excl(s, lines):
    block = ''.join('            <exclude>%s</exclude>\n' % l for l in lines)
    return re.sub(r'(<excludes>\n)(?:\s*<exclude>[^<]*</exclude>\n)*', lambda m: m.group(1) + block, s, count=1)

old_kts = re.findall(r'<sourceDir>\$\{basedir\}/([^<]*\.kt)</sourceDir>', pom0)
old_ex = re.findall(r'<exclude>([^<]*)</exclude>', pom0)

# 1. Kotlin: all .kt files, drop the failing ones until kotlinc passes.
kts = sorted(glob.glob('src/main/java/**/*.kt', recursive=True))
while True:
    open(POM, 'w').write(set_kts(pom0, kts))
    r = subprocess.run('mvn -B -ntp -q -o -Dstyle.color=never clean generate-sources 2>&1', shell=True, capture_output=True, text=True).stdout
    bad = set(re.findall(r'ERROR\] [^ ]*?/(src/main/java/[^:]+\.kt)', r))
    print('kotlin', len(kts), 'failing', len(bad), flush=True)
    if not bad:
        if 'BUILD FAILURE' in r or 'ERROR' in r:
            print(r[-3000:]); open(POM, 'w').write(pom0); sys.exit(1)
        break
    kts = [k for k in kts if k not in bad]

# 2. javac fixpoint over every .java file, with the Kotlin output and the AAR classes on the path.
cpf = '/tmp/compileset-cp-%d' % os.getpid()
subprocess.run('mvn -B -ntp -q -o -Dstyle.color=never dependency:build-classpath -Dmdep.outputFile=' + cpf, shell=True)
cp = open(cpf).read().strip() + ':target/classes'
os.remove(cpf)
files = sorted(glob.glob('src/main/java/**/*.java', recursive=True))
# Twins kept out on purpose: another copy of the class is the one built (.ci/twins, one path a line).
twins = ['src/main/java/' + l.strip() for l in open('.ci/twins')] if os.path.exists('.ci/twins') else []
files = [f for f in files if f not in twins]
gen = glob.glob('target/generated-sources/r/**/*.java', recursive=True) + glob.glob('stubs/java/**/*.java', recursive=True)
out = '/tmp/compileset-%d' % os.getpid()
reasons = {}
while True:
    subprocess.run(['rm', '-rf', out]); os.makedirs(out)
    open(out + '.files', 'w').write('\n'.join(files + gen))
    r = subprocess.run(['javac', '-proc:none', '-nowarn', '-Xmaxerrs', '1000000', '-d', out, '-cp', cp, '@' + out + '.files'],
                       capture_output=True, text=True)
    bad = set(re.findall(r'^(src/main/java/[^:]+\.java):\d+: error', r.stderr, re.M))
    for m in re.finditer(r'^(src/main/java/[^:]+\.java):\d+: error: (.*)\n(?:.*\n.*\n\s+symbol:\s+\w+ (\S+))?', r.stderr, re.M):
        if m.group(1) not in reasons:
            reasons[m.group(1)] = ('needs ' + m.group(3)) if m.group(3) else m.group(2)
    print('javac', len(files), 'failing', len(bad), flush=True)
    if not bad:
        if r.returncode != 0:
            print(r.stderr[-3000:]); open(POM, 'w').write(pom0); sys.exit(1)
        break
    files = [f for f in files if f not in bad]
subprocess.run(['rm', '-rf', out, out + '.files'])

good = set(files)
allf = sorted(glob.glob('src/main/java/**/*.java', recursive=True))
bad = [f for f in allf if f not in good]
covered, lines = [], []
for d in sorted({os.path.dirname(f) for f in bad}, key=lambda d: (d.count('/'), d)):
    if any(d == c or d.startswith(c + '/') for c in covered):
        continue
    if not any(g.startswith(d + '/') for g in good):
        covered.append(d); lines.append(d[len('src/main/java/'):] + '/**')
for f in bad:
    if not any(f.startswith(c + '/') for c in covered):
        lines.append(f[len('src/main/java/'):])
lines.sort()

def expand(ex):
    s = set()
    for e in ex:
        if e.endswith('/**'):
            s |= {f for f in allf if f.startswith('src/main/java/' + e[:-3] + '/')}
        else:
            s.add('src/main/java/' + e)
    return s
oldbad = expand(old_ex)
print('java in build:', len(good), 'of', len(allf), '| kotlin in build:', len(kts), 'of',
      len(glob.glob('src/main/java/**/*.kt', recursive=True)))
for f in sorted(oldbad - set(bad)): print('  joined', f)
for f in sorted(set(bad) - oldbad): print('  LEFT  ', f)
for k in sorted(set(kts) - set(old_kts)): print('  joined', k)
for k in sorted(set(old_kts) - set(kts)): print('  LEFT  ', k)
new = set_excl(set_kts(pom0, kts), lines)
open(POM, 'w').write(pom0 if report else new)

# The README's list of what is left out, with the first thing each file lacks.
def why(f):
    if f in twins:
        return 'a twin: the other copy is the one built (.ci/twins)'
    r = reasons.get(f)
    return r if r else 'needs a class that is left out (above)'
out_lines = []
for l in lines:
    if l.endswith('/**'):
        d = 'src/main/java/' + l[:-3] + '/'
        fs = [f for f in bad if f.startswith(d)]
        out_lines.append('- `%s` (%d files): nothing in it compiles yet; e.g. %s' % (l, len(fs), why(fs[0])))
    else:
        out_lines.append('- `%s`: %s' % (l, why('src/main/java/' + l)))
for k in sorted(glob.glob('src/main/java/**/*.kt', recursive=True)):
    if k not in kts:
        out_lines.append('- `%s`: kotlinc does not compile it yet (an unresolved reference)' % k[len('src/main/java/'):])
README = 'README.md'
if os.path.exists(README) and not report:
    text = open(README).read()
    head = '<!-- left-out list: written by .ci/compileset.py -->\n'
    i = text.find(head)
    if i >= 0:
        j = text.find('<!-- end of left-out list -->', i)
        text = text[:i] + head + '\n'.join(out_lines).replace('`', '`') + '\n' + text[j:]
        open(README, 'w').write(text)
