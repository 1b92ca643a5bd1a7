// Stand-in for androidx FontResourcesParserCompat: reads a <font-family> XML resource into its
// fonts; null when the document is no font family.
package fonts;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import java.io.IOException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class FontXmlParser {
    public static FontFamilyEntry parse(XmlResourceParser parser, Resources resources)
            throws XmlPullParserException, IOException {
        int type;
        while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) { }
        if (type != XmlPullParser.START_TAG || !"font-family".equals(parser.getName())) return null;
        // A family fetched from a font provider gives an empty font list here, not a provider
        // entry as in FontResourcesParserCompat.
        FontFamilyEntry family = new FontFamilyEntry();
        while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
            if (type != XmlPullParser.START_TAG || !"font".equals(parser.getName())) continue;
            int[] font = {0, 400, 0};
            // Ignores ttcIndex and fontVariationSettings, which the real parser also reads.
            for (int i = 0; i < parser.getAttributeCount(); i++) {
                String name = parser.getAttributeName(i);
                if (name.equals("font")) font[0] = parser.getAttributeResourceValue(i, 0);
                else if (name.equals("fontWeight")) font[1] = parser.getAttributeIntValue(i, 400);
                else if (name.equals("fontStyle")) font[2] = parser.getAttributeIntValue(i, 0);
            }
            family.fonts.add(font);
        }
        return family;
    }
}
