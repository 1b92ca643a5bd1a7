package R

import android.view.View
import app.tasks.TaskRunnable
import com.alnefen.livewidget.SettingsActivity

/** Refreshes the preview when the view's width changes */
class PreviewLayoutListener(private val activity: SettingsActivity): View.OnLayoutChangeListener {
    override fun onLayoutChange(v: View?, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int, leftWas: Int, topWas: Int, rightWas: Int, bottomWas: Int) {
        // Only a change between the two widths triggers a refresh. Posting runs updateUi after the
        // current layout pass.
        if (oldRight - oldLeft != rightWas - leftWas) {
            activity.preview.post(TaskRunnable(2, activity))
        }
    }
}
