# Builds resources/strings.bin from strings.txt (id<TAB>text, \n for a line break):
# 4 bytes tag, u4 count, u4 offset per id, then each text as a u2 length and modified UTF-8.
import struct, sys, os
here = os.path.dirname(os.path.abspath(__file__))
texts = {}
for line in open(os.path.join(here, "strings.txt"), encoding="utf-8"):
    if line.strip():
        i, t = line.rstrip("\n").split("\t", 1)
        texts[int(i)] = t.replace("\\n", "\n")
count = max(max(texts) + 1, 738)
area, offsets, seen = b"", [], {}
for i in range(count):
    b = texts.get(i, "").encode("utf-8")
    if b not in seen:
        seen[b] = len(area)
        area += struct.pack(">H", len(b)) + b
    offsets.append(seen[b])
with open(os.path.join(here, "resources", "strings.bin"), "wb") as f:
    f.write(b"STR1" + struct.pack(">I", count) + b"".join(struct.pack(">I", o) for o in offsets) + area)
