// Stand-in for AppCompat's TintTypedArray: a TypedArray obtained from the theme.
package attrs;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

public class StyledAttributes {
    public final TypedArray typedArray;

    private StyledAttributes(TypedArray typedArray) { this.typedArray = typedArray; }

    public static StyledAttributes obtain(Context context, AttributeSet set, int[] attrs, int defStyleAttr) {
        return new StyledAttributes(context.obtainStyledAttributes(set, attrs, defStyleAttr, 0));
    }

    /**
     * Reads the TypedArray directly, while AppCompat's TintTypedArray first resolves a resource
     * reference through AppCompatResources.
     */
    public ColorStateList getColorStateList(int index) { return typedArray.getColorStateList(index); }

    public void recycle() { typedArray.recycle(); }
}
