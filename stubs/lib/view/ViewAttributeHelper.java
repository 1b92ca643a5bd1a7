// Stand-in for ViewCompat.saveAttributeDataForStyleable: keeps attribute data for the layout inspector (API 29+).
package view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public final class ViewAttributeHelper {
    public static void saveAttributeData(View view, Context context, int[] styleable, AttributeSet set, TypedArray array, int defStyleAttr) {
        // Always passes 0 as defStyleRes, which ViewCompat takes from its caller.
        if (Build.VERSION.SDK_INT >= 29) view.saveAttributeDataForStyleable(context, styleable, set, array, defStyleAttr, 0);
    }
}
