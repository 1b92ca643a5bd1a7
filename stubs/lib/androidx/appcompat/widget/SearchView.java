// Stand-in for appcompat's SearchView: onItemSelected(position) selects a suggestion.
package androidx.appcompat.widget;

public class SearchView {
    public int selectedSuggestion = -1;

    public void onItemSelected(int position) {
        selectedSuggestion = position;
    }
}
