package com.alnefen.livewidget.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import com.alnefen.livewidget.R
import graphics.ColorMath
import app.widget.WidgetPreferences

/** Resolved palette for one widget paint. Same semantic roles in every theme. */
data class WidgetPalette(
    val background: Int,
    val text: Int,
    /** Default highlight color, also used for a positive change. */
    val accent: Int,
    val secondary: Int,
    val personalized: Boolean,
    /** Foreground color for the clock. */
    val clock: Int = accent,
    /** Foreground color for the price. */
    val price: Int = accent,
    /** Foreground color of the mini price-history chart. */
    val chart: Int = accent,
    /** Foreground color for the network numbers. */
    val network: Int = text,
) {
    /**
     * The logo drawable rendered at 64x64 and recolored between the background
     * and the accent; the alpha of every pixel is kept.
     */
    fun logo(context: Context): Bitmap {
        // The logo is always rendered at a fixed 64 px square, whatever the widget size.
        val edge = 64
        val bitmap = Bitmap.createBitmap(edge, edge, Bitmap.Config.ARGB_8888)
        val drawable = context.getDrawable(R.drawable.alnefen_widget_logo)!!
        drawable.setBounds(0, 0, edge, edge)
        drawable.draw(Canvas(bitmap))
        val pixels = IntArray(edge * edge)
        bitmap.getPixels(pixels, 0, edge, 0, 0, edge, edge)
        // Linear mix of one 8-bit channel: t = 0 gives the background and t = 1 the accent. toInt
        // truncates, so background 5, accent 120 and t = 0.5 give 62.
        fun channel(t: Float, shift: Int): Int {
            val bg = (background shr shift) and 0xFF
            val fg = (accent shr shift) and 0xFF
            return (bg + (fg - bg) * t).toInt()
        }
        for (i in pixels.indices) {
            val argb = pixels[i]
            if (argb ushr 24 == 0) continue // empty pixels stay empty
            // Coverage from the red channel: 255 maps to the background,
            // 111 and below to the accent, linear in between.
            val t = ((255 - ((argb shr 16) and 0xFF)) / (255f - 111f)).coerceIn(0f, 1f)
            // The alpha byte is kept and only RGB is replaced. For example, a red of 183 gives t =
            // (255 - 183) / 144 = 0.5.
            pixels[i] = (argb and 0xFF000000.toInt()) or
                (channel(t, 16) shl 16) or (channel(t, 8) shl 8) or channel(t, 0)
        }
        bitmap.setPixels(pixels, 0, edge, 0, 0, edge, edge)
        return bitmap
    }

    companion object {
        /**
         * The theme is matched by exact string, and any other value falls through to the default
         * dark theme. Only xray and custom are personalized; that switches the renderer to a
         * transparent background and the recolored logo.
         */
        fun from(prefs: WidgetPreferences): WidgetPalette = when (prefs.theme) {
            "light" -> WidgetPalette(
                background = Color.rgb(241, 251, 250),
                text = Color.rgb(12, 43, 55),
                accent = Color.rgb(9, 86, 91),
                secondary = Color.rgb(47, 77, 85),
                personalized = false,
            )
            "xray" -> WidgetPalette(
                background = Color.BLACK,
                text = Color.WHITE,
                accent = Color.WHITE,
                secondary = Color.rgb(208, 208, 208),
                personalized = true,
            )
            "custom" -> {
                val colors = prefs.customColors.toOpaque()
                // Per-element colors are passed explicitly here, so unlike the built-in themes
                // they may differ from accent and text.
                WidgetPalette(
                    background = colors.background,
                    text = colors.text,
                    // Secondary blends the background with the text at 0.85.
                    secondary = ColorMath.blend(colors.background, colors.text, 0.85f),
                    accent = colors.accent,
                    personalized = true,
                    // Per-element overrides; anything unset keeps following its role.
                    clock = colors.clock ?: colors.accent,
                    price = colors.price ?: colors.accent,
                    chart = colors.chart ?: colors.accent,
                    network = colors.network ?: colors.text,
                )
            }
            else -> WidgetPalette( // any other value: the default theme
                background = Color.rgb(5, 12, 24),
                text = Color.rgb(222, 255, 249),
                accent = Color.rgb(120, 255, 224),
                secondary = Color.rgb(181, 218, 219),
                personalized = false,
            )
        }
    }
}
