#!/usr/bin/env python3
"""aapt v1 with API 29 resources does not know android:lStar (0x01010647), so it was stripped from
the AARs' resources. androidx.core still reads ColorStateListItem_android_lStar: this puts the
attribute back into that styleable array of every generated R.java, sorted, renumbering the
indices, and adds the field."""
import pathlib, re, sys

LSTAR = 0x01010647
for path in pathlib.Path(sys.argv[1]).rglob("R.java"):
    text = path.read_text()
    m = re.search(r"public static final int\[\] ColorStateListItem = \{([^}]*)\};", text)
    if not m or "ColorStateListItem_android_lStar" in text:
        continue
    ids = [int(v, 16) for v in re.findall(r"0x[0-9a-fA-F]+", m.group(1))]
    new = sorted(ids + [LSTAR])
    text = text[:m.start(1)] + "\n            " + ", ".join("0x%08x" % v for v in new) + "\n        " + text[m.end(1):]
    def renumber(f):
        return "%s%d;" % (f.group(1), new.index(ids[int(f.group(2))]))
    text = re.sub(r"(public static final int ColorStateListItem_\w+ = )(\d+);", renumber, text)
    text = text.replace("public static final int ColorStateListItem_alpha",
                        "public static final int ColorStateListItem_android_lStar = %d;\n        public static final int ColorStateListItem_alpha" % new.index(LSTAR), 1)
    path.write_text(text)
