package com.belnotra.sysdk.ext

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.SystemClock
import android.view.View
import java.util.WeakHashMap

private const val DEFAULT_CLICK_INTERVAL = 500L

// Per-view time of the last accepted click and the interval set by clickListener.
private val mLastClickTimes = WeakHashMap<View, Long>()
/**
 * WeakHashMap entries go away with their views. It is not synchronized, and click handlers run on
 * the main thread.
 */
private val mClickIntervals = WeakHashMap<View, Long>()

/**
 * Click listener that ignores clicks coming within time ms of the last accepted one.
 */
fun <T : View> T.clickListener(time: Long = DEFAULT_CLICK_INTERVAL, block: T.() -> Unit) {
    // The interval is stored first; calling this again replaces both the interval and the
    // listener.
    mClickIntervals[this] = time
    setOnClickListener {
        if (clickEnable(this)) {
            block()
        }
    }
}

/**
 * True if v was not clicked within its interval (500 ms unless set by clickListener); a true
 * result counts as the new last click.
 */
fun clickEnable(v: View): Boolean {
    // elapsedRealtime keeps the check unaffected by wall-clock changes.
    val now = SystemClock.elapsedRealtime()
    val last = mLastClickTimes[v]
    val interval = mClickIntervals[v] ?: DEFAULT_CLICK_INTERVAL
    // With a 500 ms interval and the last click at 1000, a click at 1400 is dropped and one at
    // 1500 passes. Dropped clicks don't move last.
    if (last != null && now - last < interval) {
        return false
    }
    mLastClickTimes[v] = now
    return true
}

fun String.copyToClipboard(context: Context) {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(ClipData.newPlainText(null, this))
}
