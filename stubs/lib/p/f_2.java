// Stand-in for androidx TypefaceCompat: a is its implementation, whose o builds a typeface
// from the first of the fetched font files.
package p;

import android.content.Context;
import android.graphics.Typeface;
import android.os.ParcelFileDescriptor;

public final class f_2 {
    public static final f_2 a = new f_2();

    public Typeface o(Context context, u.j_2[] fonts, int style) {
        try (ParcelFileDescriptor fd = context.getContentResolver().openFileDescriptor(fonts[0].a, "r")) {
            return fd == null ? null : Typeface.create(new Typeface.Builder(fd.getFileDescriptor()).build(), style);
        } catch (Exception e) {
            return null;
        }
    }
}
