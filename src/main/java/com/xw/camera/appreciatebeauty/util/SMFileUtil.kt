/*
 * Builds a File in the app picture folder, or in internal files when external storage is
 * unavailable; only directories are created.
 */
package com.xw.camera.appreciatebeauty.util

import android.content.Context
import android.os.Environment
import java.io.File

object SMFileUtil {

    /** 应用图片目录下的文件，父目录会被创建 */
    fun getSaveSdFile(context: Context, name: String): File {
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: context.filesDir
        val file = File(dir, name)
        file.parentFile?.mkdirs()
        return file
    }
}
