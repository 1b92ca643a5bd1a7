// Stand-in for appcompat's SearchView: m(position) selects a suggestion.
package androidx.appcompat.widget;

public class SearchView {
    public int selectedSuggestion = -1;

    public void m(int position) {
        selectedSuggestion = position;
    }
}
