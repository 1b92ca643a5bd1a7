// Stand-in for androidx FontResourcesParserCompat.FontFamilyFilesResourceEntry: the fonts of a
// <font-family>, each as {font resource id, weight, italic (1) or not (0)}.
package fonts;

import java.util.ArrayList;
import java.util.List;

public final class FontFamilyEntry {
    public final List<int[]> fonts = new ArrayList<>();
}
