/*
 * Wraps a view's click listener with a time gate on the monotonic clock.
 */
package com.xw.camera.appreciatebeauty.util

import android.os.SystemClock
import android.view.View

/**
 * 防重复点击：同一个 view 1000 ms 内的再次点击被忽略。
 */
object SMRxUtils {

    private const val INTERVAL = 1000L

    interface OnEvent {
        fun onEventClick()
    }

    fun doubleClick(view: View, onEvent: OnEvent) {
        var last = -1L
        view.setOnClickListener {
            val now = SystemClock.elapsedRealtime()
            // Ignored clicks do not move last: clicks at 5000, 5600 and 6000 ms run the first and
            // the third.
            if (last < 0 || now - last >= INTERVAL) {
                last = now
                onEvent.onEventClick()
            }
        }
    }
}
