/*
 * Finds the channel name; every failure path returns an empty string.
 */
package com.xw.camera.appreciatebeauty.util

import android.content.Context
import android.content.pm.PackageManager

object SMChannelUtil {

    /** 渠道：优先取存储的 dst_chl，否则取 manifest 中 application 的 meta-data "CHANNEL" */
    fun getChannel(context: Context): String {
        val stored = SMMmkvUtil.getString("dst_chl")
        if (stored.isNotEmpty()) return stored
        return try {
            val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            // getString gives null when the meta-data value was parsed as a number, for example a
            // bare 123, so that case also yields an empty string.
            info.metaData?.getString("CHANNEL") ?: ""
        } catch (e: Exception) {
            ""
        }
    }
}
