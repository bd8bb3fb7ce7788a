/*
 * Adds the system status_bar_height dimension, or 0 when the platform has none, to a view's top
 * padding so that its content clears the status bar.
 */
package com.xw.camera.appreciatebeauty.util

import android.app.Activity
import android.view.View

object SMStatusBarUtil {

    /**
     * 给 view 顶部加上状态栏高度的 padding；高度固定时同时加高。
     */
    fun setPaddingSmart(activity: Activity, view: View) {
        val height = getStatusBarHeight(activity)
        val lp = view.layoutParams
        // Only a fixed pixel height grows: MATCH_PARENT and WRAP_CONTENT are negative and are left
        // as they are.
        if (lp != null && lp.height > 0) {
            lp.height += height
            view.layoutParams = lp
        }
        view.setPadding(view.paddingLeft, view.paddingTop + height, view.paddingRight, view.paddingBottom)
    }

    private fun getStatusBarHeight(activity: Activity): Int {
        val id = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) activity.resources.getDimensionPixelSize(id) else 0
    }
}
