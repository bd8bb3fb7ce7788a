/*
 * Same-day check in the default time zone that compares year and day of year: 23:59 and 00:01 of
 * the next day give false.
 */
package com.xw.camera.appreciatebeauty.util

import java.util.Calendar
import java.util.Date

object SMDateUtil {

    /** date 与现在是否同一天 */
    fun isToday(date: Date): Boolean {
        val now = Calendar.getInstance()
        val day = Calendar.getInstance().apply { time = date }
        return now.get(Calendar.YEAR) == day.get(Calendar.YEAR) &&
                now.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR)
    }
}
