// Stand-in for appcompat's Toolbar: its expanded-action-view presenter, with the expanded item.
package androidx.appcompat.widget;

import android.view.MenuItem;

public class Toolbar {
    public ExpandedActionViewMenuPresenter expandedMenuPresenter;

    public static class ExpandedActionViewMenuPresenter {
        public MenuItem currentExpandedItem;
    }
}
