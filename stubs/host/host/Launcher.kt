// Stands in for the host's part of a start (home-screen launcher and widget host) under Robolectric:
// opens the launcher activity, places both widget sizes, taps each widget's refresh once and
// writes pictures and texts of what shows to target/start/.
package host

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alnefen.livewidget.R
import com.alnefen.livewidget.widget.AlnefenWidgetLargeProvider
import com.alnefen.livewidget.widget.AlnefenWidgetProvider
import java.io.File
import java.time.Duration
import kotlin.system.exitProcess
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launcher {
    private val out = File("target/start").apply { mkdirs() }
    private val texts = StringBuilder()

    @Test
    fun start() {
        FeedServer.start()
        FeedServer.load(File("stubs/host/readings.json"))
        val app = RuntimeEnvironment.getApplication()
        DeviceNetwork.online(app)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch).setup().get()

        val manager = shadowOf(AppWidgetManager.getInstance(app))
        val widgets = listOf(
            Triple("widget_compact", AlnefenWidgetProvider::class.java, R.layout.alnefen_widget_layout) to AlnefenWidgetProvider.ACTION_REFRESH,
            Triple("widget_expanded", AlnefenWidgetLargeProvider::class.java, R.layout.alnefen_widget_layout_large) to AlnefenWidgetLargeProvider.ACTION_REFRESH,
        ).map { (widget, action) -> Triple(widget.first, manager.createWidget(widget.second, widget.third), Intent(app, widget.second).setAction(action)) }
        widgets.forEach { (_, _, refresh) ->
            app.sendBroadcast(refresh)
            shadowOf(Looper.getMainLooper()).idle()
        }

        // The screen re-renders its readings each minute while it is in front.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        val dp = app.resources.displayMetrics.density
        // The whole scrolling content of the screen, at the display's width.
        write("settings", activity.findViewById<View>(R.id.settings_body).parent as View, app.resources.displayMetrics.widthPixels, null)
        widgets.forEach { (name, id, _) ->
            val (w, h) = if (name == "widget_compact") 180 to 140 else 300 to 250
            write(name, manager.getViewFor(id), (w * dp).toInt(), (h * dp).toInt())
        }
        File(out, "texts.txt").writeText(texts.toString())
    }

    /** Lays the view out at width and height (its own height when null) and draws it to a PNG. */
    private fun write(name: String, view: View, width: Int, height: Int?) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height ?: 0, if (height == null) View.MeasureSpec.UNSPECIFIED else View.MeasureSpec.EXACTLY))
        view.layout(0, 0, width, view.measuredHeight)
        val bitmap = Bitmap.createBitmap(width, view.measuredHeight, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File(out, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        texts.append("== $name\n")
        collect(view)
    }

    private fun collect(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) texts.append(view.text).append('\n')
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i))
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore.runClasses(Launcher::class.java)
            result.failures.forEach { System.err.println(it.trace) }
            println(if (result.wasSuccessful()) "Wrote target/start/" else "Start failed")
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
