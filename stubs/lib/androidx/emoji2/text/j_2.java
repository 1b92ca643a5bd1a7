// Stand-in for an androidx helper (emoji2 / core compat): static resource lookups used by the
// remnants, and the window styler base that SettingsActivity drives through G and F. Also B (maps
// a font file into memory), E (finds the emoji metadata in a font) and e (a null check).
package androidx.emoji2.text;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public abstract class j_2 {

    /** Light status bars: dark icons over a light bar when true. */
    public abstract void G(boolean light);

    /** Light navigation bars: dark buttons over a light bar when true. */
    public abstract void F(boolean light);

    public static ColorStateList v(Context context, int id) {
        return context.getColorStateList(id);
    }

    public static Drawable w(Context context, int id) {
        return context.getDrawable(id);
    }

    /** The file behind uri mapped read-only into memory, or null when it cannot be read. */
    public static MappedByteBuffer B(Context context, Uri uri) {
        try (ParcelFileDescriptor fd = context.getContentResolver().openFileDescriptor(uri, "r");
             FileChannel channel = new FileInputStream(fd.getFileDescriptor()).getChannel()) {
            return channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** The "Emji" entry of the font's OpenType "meta" table, which holds the emoji metadata. */
    public static ByteBuffer E(ByteBuffer font) throws IOException {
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
                    return data.slice();
                }
            }
        }
        throw new IOException("Cannot read metadata.");
    }

    /** obj itself; a NullPointerException with message when it is null. */
    public static <T> T e(String message, T obj) {
        if (obj == null) throw new NullPointerException(message);
        return obj;
    }
}
