/*
 * Watches the preview's layout and refreshes the screen when the preview's width changes.
 */
package R

import android.view.View
import app.tasks.TaskRunnable
import com.alnefen.livewidget.SettingsActivity

/** Refreshes the preview when the view's width changes */
class PreviewLayoutListener(private val activity: SettingsActivity): View.OnLayoutChangeListener {
    override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        if (right - left != oldRight - oldLeft) {
            // Posting runs updateUi later on the UI thread rather than inside the layout callback;
            // changes to height alone are skipped.
            activity.preview.post(TaskRunnable(2, activity))
        }
    }
}
