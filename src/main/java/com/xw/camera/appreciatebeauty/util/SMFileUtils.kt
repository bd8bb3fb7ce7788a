/*
 * Bitmap and file helpers: save a bitmap as a timestamp-named PNG, decode bytes to a bitmap, and
 * read a whole file into bytes, returning null for blank paths, non-files or empty input.
 */
package com.xw.camera.appreciatebeauty.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import java.io.File
import java.io.FileOutputStream

object SMFileUtils {

    /** 以 PNG 保存到应用图片目录，返回路径；bitmap 为 null 时抛异常 */
    fun saveBitmap(bitmap: Bitmap?, context: Context): String {
        requireNotNull(bitmap) { "bitmap is null" }
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: context.filesDir
        dir.mkdirs()
        // Two saves in the same millisecond get the same name, and the second overwrites the
        // first.
        val file = File(dir, "${System.currentTimeMillis()}.png")
        // PNG is lossless, so the quality value 100 is ignored.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.absolutePath
    }

    fun bytes2Bitmap(bytes: ByteArray?): Bitmap? {
        if (bytes == null || bytes.isEmpty()) return null
        // decodeByteArray returns null for data it cannot decode.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }

    fun getFileByPath(path: String?): File? = if (path.isNullOrBlank()) null else File(path)

    fun readFileByBytes(path: String?): ByteArray? {
        val file = getFileByPath(path) ?: return null
        return if (file.isFile) file.readBytes() else null
    }
}
