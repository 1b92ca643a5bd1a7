/*
 * Drives the small dispatch classes that pick an action by an integer type (ArgsRunnable,
 * TaskRunnable, SpinnerSelectionListener and InsetsMapper) and checks each against its target's
 * visible effect. The tests run under Robolectric with the real application, and with a set-up
 * SettingsActivity where the screen matters.
 */
package app.tasks

import R.*
import android.graphics.*
import android.view.*
import android.view.WindowInsets.Type.*
import androidx.appcompat.widget.*
import androidx.emoji2.text.*
import androidx.work.*
import com.alnefen.livewidget.SettingsActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*

@RunWith(RobolectricTestRunner::class)
class TaskDispatchTest {
    private val app = RuntimeEnvironment.getApplication()
    // Parent and view are passed as null, so only the type, the target and the position reach the
    // listener.
    private fun select(type: Int, target: Any, position: Int) = SpinnerSelectionListener(type, target).onItemSelected(null, null, position, 0)

    @Test
    fun argsScheduleTheNextTaskOnThrowAndHandOnTheTypeface() {
        val executor = androidx.room.TransactionExecutor()
        // Type 1 runs the wrapped task, and the executor's scheduled count still rises to 1 even
        // though the task threw.
        assertThrows(IllegalStateException::class.java) { ArgsRunnable(1, Runnable { error("x") }, executor).run() }
        assertEquals(1, executor.scheduled)
        var got: Typeface? = null
        // Type 6 hands its typeface straight to the listener's onFontRetrieved.
        ArgsRunnable(6, object : ui.FontLoadListener {
            override fun onFontRetrieved(typeface: Typeface) { got = typeface }
            override fun onLoadFailed() {}
        }, Typeface.MONOSPACE).run()
        assertSame(Typeface.MONOSPACE, got)
    }

    @Test
    fun tasksCancelCollapseAndReportFontFailure() {
        val w = object : CoroutineWorker(app, WorkerParameters()) { override suspend fun doWork() = Result.success() }
        // Type 4 cancels the worker's job.
        TaskRunnable(4, w).run()
        assertTrue(w.job.isCancelled)
        var collapsed = 0
        val bar = Toolbar().apply { expandedMenuPresenter = Toolbar.ExpandedActionViewMenuPresenter() }
        // The proxy answers every MenuItem call with true and counts it, so collapsed tells how
        // many calls TaskRunnable type 5 made on the expanded item.
        bar.expandedMenuPresenter.currentExpandedItem = java.lang.reflect.Proxy.newProxyInstance(javaClass.classLoader, arrayOf(MenuItem::class.java)) { _, _, _ -> ++collapsed > 0 } as MenuItem
        TaskRunnable(5, bar).run()
        assertEquals(1, collapsed)
        // The test expects this font request to fail, so type 3 makes the loader report one
        // failure and then drop its callback.
        val loader = FontRequestMetadataLoader(app, androidx.core.provider.FontRequest("no.fonts", "p", "q", listOf()))
        var failed = 0
        loader.callback = object : FontRequestMetadataLoader.MetadataRepoLoaderCallback {
            override fun onLoaded(repo: MetadataRepo) {}
            override fun onFailed(error: Throwable) { failed++ }
        }
        TaskRunnable(3, loader).run()
        assertEquals(1, failed)
        assertNull(loader.callback)
    }

    @Test
    fun selectionTypesReachTheirTargets() {
        val a = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val shows = { hex: String -> a.backgroundColorButton.text.endsWith(hex) }
        // Changing the palette alone leaves the button unchanged. Both select type 0 and
        // TaskRunnable type 2 redraw it, and the colour shows as six zero-padded hex digits.
        a.palette = a.palette.copy(background = 0xA1B2C)
        assertFalse(shows("0A1B2C"))
        select(0, a, 1)
        assertTrue(shows("0A1B2C"))
        a.palette = a.palette.copy(background = 1)
        TaskRunnable(2, a).run()
        assertTrue(shows("000001"))
        val popup = ui.ListPopup()
        val holder = ui.PopupHolder().apply { listPopup = popup }
        // Position -1 hides the popup's list selection, and position 0 shows it again.
        select(1, holder, -1)
        assertTrue(popup.listSelectionHidden)
        select(1, holder, 0)
        assertFalse(popup.listSelectionHidden)
        val search = SearchView()
        // Type 2 passes the position on as the SearchView's selected suggestion.
        select(2, search, 4)
        assertEquals(4, search.selectedSuggestion)
    }

    @Test
    fun insetsPadByBarsAndCutoutOnly() {
        val v = View(app)
        compat.WindowHelper.setInsetsMapper(v, InsetsMapper(0))
        // The IME inset of 300 is left out. Padding comes from the cutout on the left, the status
        // bar on top, the caption bar on the right and the navigation bar at the bottom.
        val insets = WindowInsets.Builder().setInsets(displayCutout(), Insets.of(10, 0, 0, 0))
            .setInsets(statusBars(), Insets.of(0, 24, 0, 0)).setInsets(captionBar(), Insets.of(0, 0, 16, 0))
            .setInsets(navigationBars(), Insets.of(0, 0, 0, 48)).setInsets(ime(), Insets.of(0, 0, 0, 300)).build()
        assertSame(insets, v.dispatchApplyWindowInsets(insets))
        assertEquals(listOf(10, 24, 16, 48), listOf(v.paddingLeft, v.paddingTop, v.paddingRight, v.paddingBottom))
        // InsetsMapper type 1 returns its argument unchanged, while type 0 given null returns 0L.
        assertEquals(listOf(listOf(1), 0L), listOf(InsetsMapper(1).apply(listOf(1)), InsetsMapper(0).apply(null)))
    }
}
