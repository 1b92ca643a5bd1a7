// Stand-in for androidx.core's OnApplyWindowInsetsListener: maps the wrapped insets a view receives.
package x;

import android.view.View;

public interface l_2 {
    Q_2 a(View view, Q_2 insets);
}
