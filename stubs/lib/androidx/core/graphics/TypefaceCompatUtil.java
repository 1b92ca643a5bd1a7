// Stand-in for androidx.core's TypefaceCompatUtil.mmap: a font file mapped into memory.
package androidx.core.graphics;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public final class TypefaceCompatUtil {
    /** The file behind uri mapped read-only into memory, or null when it cannot be read. */
    public static MappedByteBuffer mmap(Context context, Uri uri) {
        // Unlike androidx.core's, this takes no CancellationSignal and also turns runtime errors
        // into null.
        try (ParcelFileDescriptor fd = context.getContentResolver().openFileDescriptor(uri, "r");
             FileChannel channel = new FileInputStream(fd.getFileDescriptor()).getChannel()) {
            return channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
