/*
 * Opens a web address stored under a key with an ACTION_VIEW intent, and does nothing when no
 * address is stored.
 */
package com.xw.camera.appreciatebeauty.ui.webview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

import com.xw.camera.appreciatebeauty.util.SMMmkvUtil

object H5Helper {
    /**
     * 打开 key 下保存的网页地址；地址为空时不做处理
     */
    fun showWeb(context: Context, key: String, title: String, type: Int) {
        val url = SMMmkvUtil.getString(key)
        if (url.isEmpty()) return
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        if (context !is Activity) {
            // Starting an activity from a non-Activity context without NEW_TASK throws
            // AndroidRuntimeException.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
}
