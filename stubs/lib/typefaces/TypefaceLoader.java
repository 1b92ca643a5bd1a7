// Stand-in for androidx TypefaceCompat: its cache of loaded typefaces and cache key, impl that
// loads a font resource file or a fetched font, and loadFontFamily that loads the best font of a family.
package typefaces;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import androidx.core.provider.FontsContractCompat.FontInfo;
import app.tasks.ArgsRunnable;
import cache.KeyValueCache;
import fonts.FontFamilyEntry;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import ui.FontLoadListener;

public final class TypefaceLoader {
    public static final KeyValueCache typefaceCache = new KeyValueCache(16);
    public static final TypefaceLoader impl = new TypefaceLoader();

    public static String createCacheKey(Resources resources, int id, String path, int cookie, int style) {
        return resources.getResourcePackageName(id) + '-' + path + '-' + cookie + '-' + id + '-' + style;
    }

    /**
     * The font resource copied to a temporary file and loaded from there; null on failure (the
     * builder gives null for a file that is no font, where createFromFile would give DEFAULT).
     */
    public Typeface createFromFontFile(Context context, Resources resources, int id, String path, int style) {
        File file = new File(context.getCacheDir(), ".font" + Thread.currentThread().getId());
        try (InputStream in = resources.openRawResource(id)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return new Typeface.Builder(file).build();
        } catch (Exception e) {
            return null;
        } finally {
            file.delete();
        }
    }

    /** A typeface in style from the first of the fetched font files; null when it cannot be read. */
    public Typeface createFromFontInfo(Context context, FontInfo[] fonts, int style) {
        // Always opens the first font, while TypefaceCompat picks the closest match by weight and
        // italic; an empty array throws here and so yields null.
        try (ParcelFileDescriptor fd = context.getContentResolver().openFileDescriptor(fonts[0].uri, "r")) {
            return fd == null ? null : Typeface.create(new Typeface.Builder(fd.getFileDescriptor()).build(), style);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Loads the family's font closest to style (weight, then italic), caches it and tells callback
     * on the main thread, or tells it of the failure.
     */
    public static Typeface loadFontFamily(Context context, FontFamilyEntry family, Resources resources,
            int id, String path, int cookie, int style, FontLoadListener callback) {
        int weight = (style & Typeface.BOLD) != 0 ? 700 : 400;
        int italic = (style & Typeface.ITALIC) != 0 ? 1 : 0;
        int[] best = null;
        for (int[] font : family.fonts) {
            if (best == null || score(font, weight, italic) < score(best, weight, italic)) best = font;
        }
        Typeface typeface = best == null ? null : impl.createFromFontFile(context, resources, best[0], path, style);
        if (typeface == null) {
            // Failure is told on the calling thread at once while success is posted.
            // TypefaceCompat sends both through the handler and allows a null callback, which
            // throws here.
            callback.onLoadFailed();
        } else {
            typefaceCache.put(createCacheKey(resources, id, path, cookie, style), typeface);
            new Handler(Looper.getMainLooper()).post(new ArgsRunnable(6, callback, typeface));
        }
        return typeface;
    }

    private static int score(int[] font, int weight, int italic) {
        return Math.abs(font[1] - weight) * 2 + (font[2] == italic ? 0 : 1);
    }
}
