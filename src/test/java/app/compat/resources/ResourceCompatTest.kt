/*
 * Checks how ResourceCompat resolves colors, drawables and fonts from a styled attribute set under
 * Robolectric, both through theme references and through values written inline. The context's
 * isRestricted reads the restricted field, so a test can flip it after obtaining the attributes.
 * The listener counts load failures and fails the test if a font is ever delivered.
 */
package app.compat.resources

import android.R.attr.*
import android.content.res.Resources
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.view.ContextThemeWrapper
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class ResourceCompatTest {
    private var restricted = false
    private val ctx = object : ContextThemeWrapper(RuntimeEnvironment.getApplication(), android.R.style.Theme_Material_Light) {
        override fun isRestricted() = restricted
    }
    private var failed = 0
    private val listener = object : ui.FontLoadListener {
        override fun onFontRetrieved(typeface: Typeface) = fail()
        override fun onLoadFailed() { failed++ }
    }

    // Native graphics reads the font file, as the device does.
    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun themeReferencesResolveAndNonFontsFail() {
        // src points to a drawable resource that is not a font, which is used below to make font
        // loading fail.
        val logo = Robolectric.buildAttributeSet().addAttribute(src, "@drawable/alnefen_logo").build()
        val rc = ResourceCompat.obtain(ctx, logo, intArrayOf(textColorPrimary, windowBackground, colorBackground, src), 0)
        assertEquals(0xDE000000.toInt(), rc.getColorStateList(0).defaultColor)
        assertEquals(0xFFFAFAFA.toInt(), (rc.getDrawable(1) as ColorDrawable).color)
        // A theme color is not a font, so loadFont gives null and reports one failure.
        // colorBackground instead throws NotFoundException without reaching the listener.
        assertNull(rc.loadFont(0, 0, listener))
        assertEquals(1, failed)
        assertThrows(Resources.NotFoundException::class.java) { rc.loadFont(2, 0, listener) }
        // A file under res/ that is no font: the loader gives null and the listener hears of it.
        assertNull(rc.loadFont(3, 0, listener))
        assertEquals(2, failed)
    }

    @Test
    fun inlineFromArrayMissingOrRestrictedNull() {
        val set = Robolectric.buildAttributeSet().addAttribute(textColor, "#ff112233").addAttribute(background, "#ff445566").build()
        val rc = ResourceCompat.obtain(ctx, set, intArrayOf(textColorPrimary, textColor, background, src), 0)
        assertEquals(0xFF112233.toInt(), rc.getColorStateList(1).defaultColor)
        assertEquals(0xFF445566.toInt(), (rc.getDrawable(2) as ColorDrawable).color)
        restricted = true
        // Once restricted, every lookup gives null, even index 0, which resolved earlier. The
        // listener is never told, so failed stays 0.
        assertEquals(listOf(null, null, null, null), listOf(rc.getColorStateList(3), rc.getDrawable(3), rc.loadFont(3, 0, listener), rc.loadFont(0, 0, listener)))
        assertEquals(0, failed)
    }
}
