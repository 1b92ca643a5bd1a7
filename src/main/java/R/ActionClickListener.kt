package R

import android.view.View

/** Runs the given action on click */
class ActionClickListener(private val action: () -> Unit): View.OnClickListener {
    override fun onClick(v: View?) {
        // Lets a lambda act as a click listener; the clicked view is ignored.
        action()
    }
}
