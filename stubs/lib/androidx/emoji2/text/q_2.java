// Stand-in for androidx emoji2 FontRequestEmojiCompatConfig's metadata loader: b is the context,
// e the lock, i the callback waiting for the result (null when nobody waits), c() fetches the font
// from the provider and a() ends the loading.
package androidx.emoji2.text;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public final class q_2 {

    /** Stand-in for EmojiCompat.MetadataRepoLoaderCallback: told of the loaded repo or a failure. */
    public interface Callback {
        void D(t_2 repo);

        void C(Throwable error);
    }

    public final Context b;
    public final Object e = new Object();
    public Callback i;
    private final u.d request;

    public q_2(Context context, u.d request) {
        this.b = context.getApplicationContext();
        this.request = request;
    }

    public u.j_2 c() {
        Uri base = new Uri.Builder().scheme("content").authority(request.getProviderAuthority()).build();
        try (Cursor cursor = b.getContentResolver().query(base, new String[] {"_id", "result_code"},
                "query = ?", new String[] {request.getQuery()}, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                throw new RuntimeException("fetchFonts failed (empty result)");
            }
            return new u.j_2(ContentUris.withAppendedId(base, cursor.getLong(0)), cursor.getInt(1));
        }
    }

    public void a() {
        synchronized (e) {
            i = null;
        }
    }
}
