// Stand-in for appcompat's ListPopupWindow: whether its list selection is hidden.
package ui;

public class ListPopup {
    public boolean listSelectionHidden = true;

    public void setListSelectionHidden(boolean hidden) {
        listSelectionHidden = hidden;
    }
}
