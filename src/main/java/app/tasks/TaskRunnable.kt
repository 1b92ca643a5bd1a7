package app.tasks

import android.graphics.Typeface
import android.provider.FontsContract
import androidx.appcompat.widget.Toolbar
import androidx.core.graphics.TypefaceCompatUtil
import androidx.core.os.TraceCompat
import androidx.core.provider.FontsContractCompat.FontInfo
import androidx.emoji2.text.FontRequestMetadataLoader
import androidx.emoji2.text.MetadataListReader
import androidx.emoji2.text.MetadataRepo
import androidx.work.CoroutineWorker
import androidx.work.impl.workers.ConstraintTrackingWorker
import androidx.work.impl.workers.DelegateWorker
import com.alnefen.livewidget.SettingsActivity
import java.nio.MappedByteBuffer
import typefaces.TypefaceLoader
import ui.FontLoadListener

/** A Runnable task */
class TaskRunnable(val kind: Int, val target: Any): Runnable {
    /**
     * kind selects the branch, and target must be the type that branch casts to; any other type
     * throws ClassCastException.
     */
    override fun run() {
        when (kind) {
            0 -> ConstraintTrackingWorker.setupAndRunConstraintTrackingWork(target as ConstraintTrackingWorker)
            1 -> ConstraintTrackingWorker.startDelegate(target as DelegateWorker)
            2 -> (target as SettingsActivity).updateUi()
            3 -> {

                val loader = target as FontRequestMetadataLoader
                // With loader.callback null under the lock, there is nobody to report to, so the
                // fetch is skipped.
                synchronized(loader.lock) {
                    if (loader.callback == null) {
                        return
                    }
                }

                try {
                    val result: FontInfo = loader.retrieveFontInfo()
                    val resultCode: Int = result.resultCode
                    if (resultCode == FontsContract.Columns.RESULT_CODE_FONT_UNAVAILABLE) {
                        synchronized(loader.lock) {}
                    }
                    // Any non-zero code is treated as a failure and reaches the catch below, which
                    // reports it through onFailed.
                    if (resultCode != FontsContract.Columns.RESULT_CODE_OK) {
                        throw RuntimeException("fetchFonts result is not OK. ($resultCode)")
                    }
                    // Build the typeface and the metadata from the fetched font.
                    val repo: MetadataRepo = try {
                        TraceCompat.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                        val typeface: Typeface? = TypefaceLoader.impl.createFromFontInfo(loader.context, arrayOf(result), 0)
                        val buffer: MappedByteBuffer? =
                            TypefaceCompatUtil.mmap(loader.context, result.uri)
                        if (buffer == null || typeface == null) {
                            throw RuntimeException("Unable to open file.")
                        }
                        // Each beginSection is paired with endSection in a finally, so both sections are closed
                        // even when building the typeface or repo throws.
                        try {
                            TraceCompat.beginSection("EmojiCompat.MetadataRepo.create")
                            MetadataRepo(typeface, MetadataListReader.read(buffer))
                        } finally {
                            TraceCompat.endSection()
                        }
                    } finally {
                        TraceCompat.endSection()
                    }
                    // loader.callback is checked again under the lock because it may have become
                    // null during the fetch.
                    synchronized(loader.lock) {
                        loader.callback?.onLoaded(repo)
                    }
                    // cleanUp() runs after both success and failure.
                    loader.cleanUp()
                } catch (t: Throwable) {
                    synchronized(loader.lock) {
                        loader.callback?.onFailed(t)
                    }
                    loader.cleanUp()
                }
            }
            4 -> CoroutineWorker.stopJob(target as CoroutineWorker)
            5 -> { // Toolbar
                (target as Toolbar).expandedMenuPresenter?.currentExpandedItem?.collapseActionView()
            }
            else -> {
                target as FontLoadListener
            }
        }
    }
}
