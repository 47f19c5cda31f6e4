#!/usr/bin/env python3
"""Keeps build/excluded-files.txt to the files that don't compile yet.
  python3 build/left-out.py                 compile in rounds, adding each failing file with its first error, until it builds
  python3 build/left-out.py --retry REGEX   first take off the 'does not compile yet' lines that match REGEX
  python3 build/left-out.py --fresh         first take off every 'does not compile yet' line (a long run)
Each round is one `mvn -o compile` (kapt included: Hilt's bases are generated); run it from the repo's root."""
import re, subprocess, sys

LIST = 'build/excluded-files.txt'
ERROR = re.compile(r'\[ERROR\] (?:file://)?\S*?/target/gathered-src/(\S+?\.(?:kt|java))(?::\[\d+,\d+\]|: \(\d+, \d+\)|:\d+: error:) (.*)')

lines = open(LIST).readlines()
if '--fresh' in sys.argv or '--retry' in sys.argv:
    pattern = re.compile(sys.argv[sys.argv.index('--retry') + 1]) if '--retry' in sys.argv else re.compile('')
    lines = [l for l in lines if not ('does not compile yet' in l and pattern.search(l))]
    open(LIST, 'w').writelines(lines)
while True:
    out = subprocess.run(['mvn', '-o', '-B', 'compile'], capture_output=True, text=True).stdout
    if 'Could not load module' in out:
        # kapt's stubs fail without naming the file on broken Kotlin: find it with kapt off (Kotlin errors only).
        out = subprocess.run(['mvn', '-o', '-B', 'compile', '-Dkapt.phase=none'], capture_output=True, text=True).stdout
        out = '\n'.join(l for l in out.splitlines() if '.kt' in l or 'BUILD' in l)
    # A class on a Hilt_X base fails only because kapt stopped (or was off) before generating its base: not counted.
    hilt = set(re.findall(r'gathered-src/(\S+?\.(?:kt|java))\S* .*Hilt_', out))
    out = '\n'.join(l for l in out.splitlines() if not any('gathered-src/' + f in l for f in hilt))
    log = out.splitlines()
    failing = {}
    for i, line in enumerate(log):
        match = ERROR.match(line)
        if match:
            reason = match.group(2).strip()
            symbol = re.search(r'symbol:\s+(.*)', log[i + 1]) if i + 1 < len(log) else None
            if reason.startswith('cannot find symbol') and symbol:
                reason = 'cannot find ' + symbol.group(1).strip()
            failing.setdefault(match.group(1), reason)
    if not failing:
        print('builds' if 'BUILD SUCCESS' in out else '\n'.join(l for l in log if 'ERROR' in l)[:3000])
        break
    with open(LIST, 'a') as f:
        for path, reason in sorted(failing.items()):
            f.write('src/main/java/%s\tdoes not compile yet: %s\n' % (path, reason.replace('\t', ' ')[:150]))
    print('left out', len(failing), flush=True)
