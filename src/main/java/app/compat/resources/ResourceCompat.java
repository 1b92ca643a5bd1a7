/*
 * Wraps Android resource lookups behind untyped holder, attrs and tmpValue fields, so one class
 * serves two shapes. Built by obtain, it holds a Context and a styled TypedArray: colors and
 * drawables resolve through ContextCompat, and fonts resolve through a shared typeface cache, a
 * font file loader or an XML font-family parser. Font results reach the callback through a post to
 * the main looper, or through onLoadFailed. The three-Method constructor stores reflected methods
 * in the same fields instead, and the EMPTY instance uses it with all nulls. The TypedArray must
 * not be read after recycleAttrs.
 */
package app.compat.resources;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import app.tasks.ArgsRunnable;

import cache.KeyValueCache;

import fonts.FontFamilyEntry;
import fonts.FontXmlParser;

import java.io.IOException;
import java.lang.reflect.Method;

import org.xmlpull.v1.XmlPullParserException;

import typefaces.TypefaceLoader;

import ui.FontLoadListener;

public final class ResourceCompat {

    public Object holder;
    public Object attrs;

    public Object tmpValue;

    public ResourceCompat() { }

    public ResourceCompat(Context holder, TypedArray attrs) {
        this.holder = holder;
        this.attrs = attrs;
    }

    /**
     * The three methods land in holder, attrs and tmpValue, so an instance built this way must not
     * be used with the TypedArray methods, which cast those fields.
     */
    public ResourceCompat(Method applyDrawableMethod,
                          Method applyColorMethod,
                          Method replaceColorMethod) {

        this.holder = applyDrawableMethod;
        this.attrs = applyColorMethod;
        this.tmpValue = replaceColorMethod;
    }

    /**
     * defStyleRes is passed as 0, so only defStyleAttr supplies theme defaults; the caller owns
     * the TypedArray and releases it with recycleAttrs.
     */
    public static ResourceCompat obtain(Context context, AttributeSet set, int[] ids, int defStyleAttr) {
        return new ResourceCompat(context,
                context.obtainStyledAttributes(set, ids, defStyleAttr, 0));
    }

    public static void requireBelowApi29() {
        // API 29 (Q) and higher throw an Error rather than an exception, so ordinary catch
        // (Exception) blocks will not stop it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            throw new UnsupportedClassVersionError("This function can only be used for API Level < 29.");
        }
    }

    /**
     * A referenced resource id is resolved through ContextCompat.getColorStateList with the context. Inline values, and a
     * null from that lookup, fall back to the TypedArray.
     */
    public ColorStateList getColorStateList(int id) {
        TypedArray ownerAttrs = (TypedArray) attrs;

        if (ownerAttrs.hasValue(id)) {
            int colorResId = ownerAttrs.getResourceId(id, 0);

            if (colorResId != 0) {
                ColorStateList colorState = ContextCompat.getColorStateList((Context) holder,
                                                                    colorResId);

                if (colorState != null) {
                    return colorState;
                }
            }
        }

        return ownerAttrs.getColorStateList(id);
    }

    /**
     * A referenced drawable goes through ContextCompat.getDrawable, and its result is returned even when null. Only
     * inline values reach the TypedArray.
     */
    public Drawable getDrawable(int id) {
        TypedArray ownerAttrs = (TypedArray) attrs;

        if (ownerAttrs.hasValue(id)) {
            int drawableResId = ownerAttrs.getResourceId(id, 0);

            if (drawableResId != 0) {
                return ContextCompat.getDrawable((Context) holder,
                                                         drawableResId);
            }
        }

        return ownerAttrs.getDrawable(id);
    }

    public void recycleAttrs() {
        ((TypedArray) attrs).recycle();
    }

    /**
     * Returns null with no callback when the attribute holds no resource id or the context is
     * restricted; otherwise every failure path calls onLoadFailed before returning null, and a
     * success is also posted to the callback.
     */
    public Typeface loadFont(final int id, final int style, final FontLoadListener callback) {
        TypedArray ownerAttrs = (TypedArray) attrs;

        int fontResId = ownerAttrs.getResourceId(id, 0);

        if (fontResId == 0) {
            return null;
        } else {
            // One TypedValue is created lazily and reused by later calls on this instance.
            if (tmpValue == null) {
                tmpValue = new TypedValue();
            }

            final TypedValue typedValue = (TypedValue) tmpValue;

            final Context context = (Context) holder;

            if (!context.isRestricted()) {
                Resources resources = context.getResources();
                // The third argument resolves references, so an attribute pointing at an alias
                // yields the final font value.
                resources.getValue(fontResId, typedValue, true);

                CharSequence valueStr = typedValue.string;

                if (valueStr == null) {
                    throw new Resources.NotFoundException(
                            "Resource \"" +
                                                        resources.getResourceName(fontResId) +
                                                        "\" (" +
                                                        Integer.toHexString(fontResId) +
                                                        ") is not a Font: " +
                                                        typedValue);
                }

                String fontFilePath = valueStr.toString();

                // Only paths under res/ are loaded; any other value reports failure and falls
                // through to the final return null.
                if (!fontFilePath.startsWith("res/")) {
                    callback.onLoadFailed();
                } else {
                    int fontCookie = typedValue.assetCookie;
                    KeyValueCache typefaceCache = TypefaceLoader.typefaceCache;

                    // The cache key combines resources, id, path, asset cookie and style, so the
                    // same font file asked for with two styles is cached as two entries.
                    Typeface cachedTypeface = (Typeface)
                                              typefaceCache.get(TypefaceLoader.createCacheKey(resources, fontResId, fontFilePath, fontCookie, style));

                    if (cachedTypeface != null) {
                        Handler handler = new Handler(Looper.getMainLooper());
                        // Even on a cache hit the callback runs later, on the main looper, while
                        // the typeface is also returned at once.
                        handler.post(new ArgsRunnable(6, callback, cachedTypeface));

                        return cachedTypeface;
                    } else {
                        Typeface typeface;

                        try {
                            // The suffix test ignores case, so "font.XML" still takes the
                            // font-family route below.
                            if (!fontFilePath.toLowerCase().endsWith(".xml")) {
                                typeface = TypefaceLoader.impl.createFromFontFile(context, resources, fontResId, fontFilePath, style);

                                if (typeface != null) {
                                    typefaceCache.put(TypefaceLoader.createCacheKey(resources, fontResId, fontFilePath, fontCookie, style), typeface);
                                }

                                if (typeface != null) {
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    handler.post(new ArgsRunnable(6, callback, typeface));

                                    return typeface;
                                }

                                // typeface is null here, so this returns null after reporting
                                // failure.
                                callback.onLoadFailed();

                                return typeface;
                            }

                            FontFamilyEntry familyCollection = FontXmlParser.parse(resources.getXml(fontResId),
                                                                                     resources);

                            if (familyCollection == null) {
                                Log.e("ResourcesCompat", "Failed to find font-family tag");
                                callback.onLoadFailed();

                                return null;
                            } else {
                                // Family loading, including its callback, is left entirely to
                                // TypefaceLoader.loadFontFamily.
                                return  TypefaceLoader.loadFontFamily(context,
                                                                                   familyCollection,
                                                                                   resources,
                                                                                   fontResId,
                                                                                   fontFilePath,
                                                                                   typedValue.assetCookie,
                                                                                   style,
                                                                                   callback);
                            }
                        } catch (XmlPullParserException xpe) {
                            Log.e("ResourcesCompat", "Failed to parse xml resource " + fontFilePath, xpe);
                        } catch (IOException e) {
                            Log.e("ResourcesCompat", "Failed to read xml resource " + fontFilePath, e);
                        }

                        // Reached only after one of the two exceptions above has been logged.
                        callback.onLoadFailed();
                    }

                    return null;
                }
            }

            return null;
        }
    }
}
