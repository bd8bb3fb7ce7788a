/*
 * Returns the device maker string that the system build reports.
 */
package com.xw.camera.appreciatebeauty.util

import android.os.Build

object SMDeviceUtils {

    /** 手机厂商 */
    fun getManufacturer(): String = Build.MANUFACTURER
}
