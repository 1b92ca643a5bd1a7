// Stand-in for appcompat's spinner popup holder: the list popup it shows, if any.
package ui;

public class PopupHolder {
    public ListPopup listPopup;
}
