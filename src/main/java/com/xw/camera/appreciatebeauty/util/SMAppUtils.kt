/*
 * Reads the app's version name through the application context, giving an empty string when none
 * is set.
 */
package com.xw.camera.appreciatebeauty.util

import com.xw.camera.appreciatebeauty.app.SMMyApplication

object SMAppUtils {

    /** 版本名，例如 "1.0.0" */
    fun getAppVersionName(): String {
        val context = SMMyApplication.getContext()
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }
}
