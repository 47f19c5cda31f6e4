#!/usr/bin/env python3
"""Rewrites an unpacked AAR's values files into the forms that Debian's aapt (1) reads:
<id name="x"/> becomes <item type="id" name="x"/>, and an attribute named twice in one
declare-styleable is kept once, a framework attribute (android:x) loses the format that redefines it,
a dimen in percent is given its fraction format, and a layout's @id/x reference is written @+id/x, since aapt (1) reads ids in one pass."""
import re, sys, pathlib

for path in pathlib.Path(sys.argv[1]).glob('values*/*.xml'):
    text = path.read_text(encoding='utf-8')
    fixed = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)

    def dedupe(match):
        seen = set()
        def keep(attr):
            name = re.search(r'name="([^"]+)"', attr.group(0)).group(1)
            if name in seen:
                return ''
            seen.add(name)
            return attr.group(0)
        return re.sub(r'<attr name="[^"]+"[^>]*?(?:/>|>.*?</attr>)', keep, match.group(0), flags=re.S)

    fixed = re.sub(r'<declare-styleable.*?</declare-styleable>', dedupe, fixed, flags=re.S)
    fixed = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', fixed)
    fixed = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>', r'<item format="fraction" name="\1" type="dimen">\2</item>', fixed)
    if fixed != text:
        path.write_text(fixed, encoding='utf-8')

for path in pathlib.Path(sys.argv[1]).glob('layout*/*.xml'):
    text = path.read_text(encoding='utf-8')
    fixed = text.replace('"@id/', '"@+id/')
    if fixed != text:
        path.write_text(fixed, encoding='utf-8')
