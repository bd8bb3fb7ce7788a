package com.xw.camera.appreciatebeauty.util

import android.content.Context
import android.content.SharedPreferences
import com.xw.camera.appreciatebeauty.app.SMMyApplication

/**
 * 持久化键值存储。MMKV 的 native 库在这里加载不了，名字保留，数据存在 SharedPreferences "mmkv" 中。
 */
object SMMmkvUtil {

    private fun sp(): SharedPreferences =
        SMMyApplication.getContext().getSharedPreferences("mmkv", Context.MODE_PRIVATE)

    fun set(key: String, value: Any?) {
        val editor = sp().edit()
        if (value == null) editor.remove(key) else editor.putValue(key, value)
        editor.apply()
    }

    fun getString(key: String): String = sp().getString(key, null) ?: ""

    fun getBoolean(key: String): Boolean = sp().getBoolean(key, false)

    fun getLong(key: String): Long = sp().getLong(key, 0L)
}

/** Stores [value] under its own type; other types as their text. SMSharedPreUtils writes the same way. */
internal fun SharedPreferences.Editor.putValue(key: String, value: Any) {
    when (value) {
        is String -> putString(key, value)
        is Boolean -> putBoolean(key, value)
        is Int -> putInt(key, value)
        is Long -> putLong(key, value)
        is Float -> putFloat(key, value)
        else -> putString(key, value.toString())
    }
}
