/*
 * Renders price history into ARGB bitmaps: bitmap gives a bare line, and glass gives a rounded
 * card with gradients, grid, scanlines, a glowing line and a gradient border. Both first pass the
 * raw points through observations, which keeps positive finite prices with positive timestamps,
 * sorted with one point per timestamp. The result then goes to drawLine, which scales time to x
 * and price to y. When fewer than two valid points remain, or they span no time, drawLine draws
 * nothing and the caller gets its background alone.
 */
package com.alnefen.livewidget.widget

import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RadialGradient
import android.graphics.RectF
import android.graphics.Shader

import com.alnefen.livewidget.data.PricePoint

import graphics.ColorMath

/**
 * Draws price lines and the widget's glass background into bitmaps.
 */
object PriceChart {
    fun bitmap(
        points: List<PricePoint>,
        color: Int,
        width: Int = 600,
        height: Int = 100
    ): Bitmap {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // The plain line sits 6 px inside the top and bottom edges, with no glow.
        drawLine(
            canvas = canvas,
            points = observations(points),
            color = color,
            width = width.toFloat(),
            top = 6f,
            bottom = height - 6f,
            drawGlow = false
        )
        return bitmap
    }

    private fun drawLine(
        canvas: Canvas,
        points: List<PricePoint>,
        color: Int,
        width: Float,
        top: Float,
        bottom: Float,
        drawGlow: Boolean,
        alpha: Float = 1f
    ) {
        // With glow requested at zero alpha, drawing stops before any path is built.
        if (drawGlow && alpha <= 0f) return
        // Requires at least two points and a positive time span; the span check also keeps the
        // division in relative away from zero.
        if (points.size < 2 || points.last().timestamp <= points.first().timestamp) return

        val minPrice = points.minOf { it.price }
        val maxPrice = points.maxOf { it.price }
        val path = Path()
        var lastX = 0f
        var lastY = 0f

        for (index in points.indices) {
            val point = points[index]
            val relative =
                (point.timestamp - points.first().timestamp).toDouble() /
                    (points.last().timestamp - points.first().timestamp)
            // A 12 px margin is left on each side: with width 600, a point halfway through the
            // span lands at 12 + 0.5 * 576 = 300.
            val x = 12f + (relative * (width - 24f)).toFloat()
            // A flat series would divide by zero, so it is drawn as a horizontal line midway
            // between top and bottom.
            val y = if (maxPrice == minPrice) {
                (top + bottom) / 2f
            } else {
                // Higher prices sit nearer the top edge.
                val ratio = (maxPrice - point.price) / (maxPrice - minPrice)
                // With top 6 and bottom 94, the highest price maps to y 6 and the lowest to y 94.
                top + (ratio * (bottom - top)).toFloat()
            }
            if (index == 0) path.moveTo(x, y) else path.lineTo(x, y)
            // After the loop these hold the newest point, where glow mode draws its dot.
            lastX = x
            lastY = y
        }

        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
        }

        // Glow mode adds two blurred, wider passes under the main stroke; each alpha is scaled by
        // the alpha argument, e.g. 65 at alpha 0.5 becomes 32.
        if (drawGlow) {
            paint.color = color
            paint.alpha = (65 * alpha).toInt()
            paint.strokeWidth = 16f
            paint.maskFilter = BlurMaskFilter(10f, BlurMaskFilter.Blur.NORMAL)
            canvas.drawPath(path, paint)
            paint.alpha = (140 * alpha).toInt()
            paint.strokeWidth = 7f
            paint.maskFilter = BlurMaskFilter(4f, BlurMaskFilter.Blur.NORMAL)
            canvas.drawPath(path, paint)
        }

        paint.maskFilter = null
        paint.color = color
        // Without glow the line is always fully opaque, whatever alpha is passed.
        paint.alpha = if (drawGlow) (255 * alpha).toInt() else 255
        paint.strokeWidth = if (drawGlow) 2.5f else 3f
        canvas.drawPath(path, paint)
        if (drawGlow) {
            paint.color = Color.WHITE
            paint.alpha = (170 * alpha).toInt()
            paint.strokeWidth = 0.8f
            canvas.drawPath(path, paint)
            // FILL is needed here so the end marker draws as solid discs rather than rings.
            paint.style = Paint.Style.FILL
            paint.color = color
            paint.alpha = (90 * alpha).toInt()
            paint.maskFilter = BlurMaskFilter(5f, BlurMaskFilter.Blur.NORMAL)
            canvas.drawCircle(lastX, lastY, 7f, paint)
            paint.maskFilter = null
            paint.alpha = (255 * alpha).toInt()
            canvas.drawCircle(lastX, lastY, 3f, paint)
        }
    }

    /**
     * Sorting runs before distinctBy, and sortedBy is stable, so among duplicate timestamps the
     * one earliest in the input is kept.
     */
    private fun observations(points: List<PricePoint>): List<PricePoint> =
        points.filter {
            it.timestamp > 0 && it.price.isFinite() && it.price > 0
        }.sortedBy { it.timestamp }.distinctBy { it.timestamp }

    fun glass(
        points: List<PricePoint>,
        light: Boolean,
        width: Int,
        height: Int,
        palette: WidgetPalette? = null,
        chartIntensity: Int = 50
    ): Bitmap {
        // require throws IllegalArgumentException for sizes outside 120..700 wide or 120..900
        // high.
        require(width in 120..700 && height in 120..900)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val w = width.toFloat()
        val h = height.toFloat()
        // The 1 px inset keeps the centered 2 px border stroke inside the bitmap.
        val rect = RectF(1f, 1f, w - 1f, h - 1f)
        val radius = 24f
        val path = Path().apply { addRoundRect(rect, radius, radius, Path.Direction.CW) }

        // Everything up to restore is clipped to the rounded card, and the border is drawn after
        // restore, so the clip does not cut away its outer half.
        canvas.save()
        canvas.clipPath(path)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        // A palette, when given, overrides the light flag here and in every later color choice;
        // the gradient runs diagonally from top-left to bottom-right.
        paint.shader = LinearGradient(
            0f,
            0f,
            w,
            h,
            if (palette != null) {
                intArrayOf(
                    palette.background,
                    ColorMath.blend(palette.background, palette.accent, 0.08f),
                    palette.background
                )
            } else if (light) {
                intArrayOf(0xFFF1FBFA.toInt(), 0xFFB7D9DD.toInt(), 0xFFDCE7F4.toInt())
            } else {
                intArrayOf(0xFF050C18.toInt(), 0xFF122835.toInt(), 0xFF10182F.toInt())
            },
            null,
            Shader.TileMode.CLAMP
        )
        canvas.drawRect(0f, 0f, w, h, paint)

        // Adds a soft accent glow centered near the top-right corner that fades to transparent
        // over a radius of 90% of the width.
        paint.shader = RadialGradient(
            w * 0.80f,
            h * 0.20f,
            w * 0.90f,
            if (palette != null) ColorMath.withAlpha(palette.accent, 40) else if (light) 0x3051B8C3 else 0x3822CDAF,
            Color.TRANSPARENT,
            Shader.TileMode.CLAMP
        )
        canvas.drawRect(0f, 0f, w, h, paint)
        paint.shader = null

        paint.color = if (palette != null) ColorMath.withAlpha(palette.accent, 24) else if (light) 0x14345568 else 0x1846F3D9
        paint.strokeWidth = 1f
        // Both grid directions use the same step, a ninth of the width.
        val gridStep = w / 9f
        var gridX = 0f
        // With w 360 the step is 40, giving vertical lines at x 0, 40, … 320.
        while (gridX < w) {
            canvas.drawLine(gridX, 0f, gridX, h, paint)
            gridX += gridStep
        }
        var gridY = 0f
        while (gridY < h) {
            canvas.drawLine(0f, gridY, w, gridY, paint)
            gridY += gridStep
        }
        // Faint scanlines every 5 px are drawn over the grid.
        paint.color = if (palette != null) ColorMath.withAlpha(palette.text, 8) else if (light) 0x08607685 else 0x08C2F6FF
        var y = 0f
        while (y < h) {
            canvas.drawLine(0f, y, w, y, paint)
            y += 5f
        }

        // The chart occupies 18% to 88% of the height. chartIntensity 50 gives alpha 0.5, and 0
        // hides the line entirely.
        drawLine(
            canvas = canvas,
            points = observations(points),
            color = if (palette != null) palette.chart else if (light) 0xFF087F8B.toInt() else 0xFF64FFE2.toInt(),
            width = w,
            top = h * 0.18f,
            bottom = h * 0.88f,
            drawGlow = true,
            alpha = chartIntensity.coerceIn(0, 100) / 100f
        )
        // Ends the clip before the border pass.
        canvas.restore()

        paint.shader = LinearGradient(
            0f,
            0f,
            w,
            h,
            if (palette != null) {
                intArrayOf(
                    ColorMath.withAlpha(palette.accent, 210),
                    ColorMath.withAlpha(palette.accent, 65),
                    ColorMath.withAlpha(palette.accent, 170)
                )
            } else if (light) {
                intArrayOf(0xCC388D9A.toInt(), 0x4422859B, 0xAA517BA1.toInt())
            } else {
                intArrayOf(0xDD9BFFF1.toInt(), 0x3348B5B3, 0xAA638FE0.toInt())
            },
            null,
            Shader.TileMode.CLAMP
        )
        // The border reuses the paint, so its style must switch to STROKE. The gradient shader
        // overrides the paint color, but the paint's alpha still scales it, so the faint scanline
        // alpha is made opaque again.
        paint.alpha = 255
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 2f
        canvas.drawPath(path, paint)

        return bitmap
    }
}
