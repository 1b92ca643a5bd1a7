/*
 * Toggles a view's visibility; INVISIBLE counts as hidden and becomes VISIBLE.
 */
package ui

import android.view.View

/** Shows the view when it is hidden and hides it when it is shown */
class VisibilityToggle(private val kind: Int, private val view: View): () -> Unit {
    override fun invoke() {
        view.visibility = if (view.visibility == View.VISIBLE) View.GONE else View.VISIBLE
    }
}
