// Stand-in for androidx emoji2 FontRequestEmojiCompatConfig's metadata loader: its context, the
// lock, the callback waiting for the result (null when nobody waits), retrieveFontInfo() that
// fetches the font from the provider and cleanUp() that ends the loading.
package androidx.emoji2.text;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat.FontInfo;

public final class FontRequestMetadataLoader {

    /** Stand-in for EmojiCompat.MetadataRepoLoaderCallback: told of the loaded repo or a failure. */
    public interface MetadataRepoLoaderCallback {
        void onLoaded(MetadataRepo repo);

        void onFailed(Throwable error);
    }

    public final Context context;
    public final Object lock = new Object();
    public MetadataRepoLoaderCallback callback;
    private final FontRequest request;

    public FontRequestMetadataLoader(Context context, FontRequest request) {
        this.context = context.getApplicationContext();
        this.request = request;
    }

    public FontInfo retrieveFontInfo() {
        // The authority is queried directly, and the request's package and certificates go unused;
        // emoji2 fetches through FontsContractCompat, which fails unless the provider's package
        // and signatures match them.
        Uri base = new Uri.Builder().scheme("content").authority(request.getProviderAuthority()).build();
        try (Cursor cursor = context.getContentResolver().query(base, new String[] {"_id", "result_code"},
                "query = ?", new String[] {request.getQuery()}, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                throw new RuntimeException("fetchFonts failed (empty result)");
            }
            return new FontInfo(ContentUris.withAppendedId(base, cursor.getLong(0)), cursor.getInt(1));
        }
    }

    public void cleanUp() {
        synchronized (lock) {
            callback = null;
        }
    }
}
