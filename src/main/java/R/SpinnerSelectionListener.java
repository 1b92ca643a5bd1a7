/*
 * Handles item selection for three kinds of owner, chosen by the type code given at construction:
 * 0 expects a SettingsActivity, 1 a PopupHolder and any other value a SearchView. The target is
 * cast on every call, so a type paired with the wrong target fails with ClassCastException.
 * Clearing the selection dispatches to per-type handlers that currently do nothing.
 */
package R;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.SearchView;

import com.alnefen.livewidget.SettingsActivity;

import ui.ListPopup;
import ui.PopupHolder;

public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {

    public final int type;
    public final Object target;

    public SpinnerSelectionListener(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onItemSelected(final AdapterView<?> parent,
                                     final View view,
                                     final int position,
                                     final long id) {

        switch (type) {
            // Like the seek bar listener, selections made before the activity is initialized do
            // not refresh the interface.
            case 0: if (((SettingsActivity) target).initialized) {
                        ((SettingsActivity) target).updateUi();
                    }

                    break;
            // A position of -1 means no valid item, so the popup's selection highlight stays as it
            // is; a popup holder with no popup yet is skipped too.
            case 1: if (position != -1) {
                        ListPopup listPopup = ((PopupHolder) target).listPopup;

                        if (listPopup != null) {
                            listPopup.setListSelectionHidden(false);
                        }
                    }

                    break;
            // The default branch covers every type other than 0 and 1, not only 2.
            default: ((SearchView) target).onItemSelected(position);
        }
    }

    @Override
    public final void onNothingSelected(final AdapterView<?> parent) {
        switch (type) {
            case 0: onNothingSelectedInSettings(parent); break;
            case 1: onNothingSelectedInPopup(parent); break;
            default: onNothingSelectedInSearch(parent);
        }
    }

    private void onNothingSelectedInSettings(AdapterView<?> parent) {
        // Nothing to do.
    }

    private void onNothingSelectedInPopup(AdapterView<?> parent) {
        // Nothing to do.
    }

    private void onNothingSelectedInSearch(AdapterView<?> parent) {
        // Nothing to do.
    }
}
