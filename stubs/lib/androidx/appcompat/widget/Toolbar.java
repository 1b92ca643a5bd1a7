// Stand-in for appcompat's Toolbar: K is its expanded-action-view presenter, whose c is the expanded item.
package androidx.appcompat.widget;

import android.view.MenuItem;

public class Toolbar {
    public Presenter K;

    public static class Presenter {
        public MenuItem c;
    }
}
