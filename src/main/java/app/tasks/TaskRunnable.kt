package app.tasks

import android.graphics.Typeface
import androidx.appcompat.widget.Toolbar
import androidx.emoji2.text.j_2
import androidx.emoji2.text.q_2
import androidx.emoji2.text.t_2
import androidx.work.CoroutineWorker
import androidx.work.impl.workers.ConstraintTrackingWorker
import com.alnefen.livewidget.SettingsActivity
import g.v_2
import java.nio.MappedByteBuffer
import o0.V_2
import p.f_2
import t.d

/** A Runnable task */
class TaskRunnable(val kind: Int, val target: Any): Runnable {
    /**
     * kind selects the branch, and target must be the type that branch casts to; any other type
     * throws ClassCastException.
     */
    override fun run() {
        when (kind) {
            0 -> ConstraintTrackingWorker.b(target as ConstraintTrackingWorker)
            1 -> ConstraintTrackingWorker.a(target as V_2)
            2 -> (target as SettingsActivity).updateUi()
            3 -> {

                val emoji = target as q_2
                // With emoji.i null under the lock, there is nobody to report to, so the fetch is
                // skipped.
                synchronized(emoji.e) {
                    if (emoji.i == null) {
                        return
                    }
                }

                try {
                    val result: u.j_2 = emoji.c()
                    val resultCode: Int = result.e
                    if (resultCode == 2) {
                        synchronized(emoji.e) {}
                    }
                    // Any non-zero code is treated as a failure and reaches the catch below, which
                    // reports it through C.
                    if (resultCode != 0) {
                        throw RuntimeException("fetchFonts result is not OK. ($resultCode)")
                    }
                    // Build the typeface and the metadata from the fetched font.
                    val repo: t_2 = try {
                        d.a("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                        val typeface: Typeface? = f_2.a.o(emoji.b, arrayOf(result), 0)
                        val buffer: MappedByteBuffer? =
                            j_2.B(emoji.b, result.a)
                        if (buffer == null || typeface == null) {
                            throw RuntimeException("Unable to open file.")
                        }
                        // Each d.a is paired with d.b in a finally, so both sections are closed
                        // even when building the typeface or repo throws.
                        try {
                            d.a("EmojiCompat.MetadataRepo.create")
                            t_2(typeface, j_2.E(buffer))
                        } finally {
                            d.b()
                        }
                    } finally {
                        d.b()
                    }
                    // emoji.i is checked again under the lock because it may have become null
                    // during the fetch.
                    synchronized(emoji.e) {
                        emoji.i?.D(repo)
                    }
                    // a() runs after both success and failure.
                    emoji.a()
                } catch (t: Throwable) {
                    synchronized(emoji.e) {
                        emoji.i?.C(t)
                    }
                    emoji.a()
                }
            }
            4 -> CoroutineWorker.a(target as CoroutineWorker)
            5 -> { // Toolbar
                (target as Toolbar).K?.c?.collapseActionView()
            }
            else -> {
                target as v_2
            }
        }
    }
}
