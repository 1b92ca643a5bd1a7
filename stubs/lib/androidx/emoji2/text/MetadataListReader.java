// Stand-in for androidx emoji2 MetadataListReader: finds the emoji metadata in a font.
package androidx.emoji2.text;

import java.io.IOException;
import java.nio.ByteBuffer;

public final class MetadataListReader {
    /** The "Emji" entry of the font's OpenType "meta" table, which holds the emoji metadata. */
    public static ByteBuffer read(ByteBuffer font) throws IOException {
        int tables = font.getShort(4) & 0xFFFF;
        for (int t = 12; t < 12 + 16 * tables; t += 16) {
            if (font.getInt(t) != 0x6D657461) continue; // "meta"
            int meta = font.getInt(t + 8);
            int maps = font.getInt(meta + 12);
            for (int m = meta + 16; m < meta + 16 + 12 * maps; m += 12) {
                if (font.getInt(m) == 0x456D6A69) { // "Emji"
                    ByteBuffer data = font.duplicate();
                    data.position(meta + font.getInt(m + 4));
                    data.limit(data.position() + font.getInt(m + 8));
                    // Returns raw bytes; emoji2's read parses them into a MetadataList.
                    return data.slice();
                }
            }
        }
        throw new IOException("Cannot read metadata.");
    }
}
