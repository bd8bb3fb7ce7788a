/*
 * Lazily created singleton over the sp preferences file: reads pick the getter from the default's
 * type, and writes go through putValue.
 */
package com.xw.camera.appreciatebeauty.util

import android.content.Context
import android.content.SharedPreferences
import com.xw.camera.appreciatebeauty.app.SMMyApplication

/**
 * SharedPreferences "sp"：按默认值的类型读写。
 */
class SMSharedPreUtils private constructor() {

    companion object {
        private val INSTANCE by lazy { SMSharedPreUtils() }

        fun getInstance(): SMSharedPreUtils = INSTANCE
    }

    private fun sp(): SharedPreferences =
        SMMyApplication.getContext().getSharedPreferences("sp", Context.MODE_PRIVATE)

    fun getParam(key: String, default: Any): Any {
        val sp = sp()
        // A key stored with another type throws ClassCastException, for example setParam("n", 5)
        // followed by getParam("n", 0L).
        return when (default) {
            is String -> sp.getString(key, default) ?: default
            is Int -> sp.getInt(key, default)
            is Long -> sp.getLong(key, default)
            is Float -> sp.getFloat(key, default)
            is Boolean -> sp.getBoolean(key, default)
            else -> sp.getString(key, default.toString()) ?: default
        }
    }

    fun setParam(key: String, value: Any) {
        // The first apply is Kotlin's scope function; the second is Editor.apply, which writes
        // asynchronously.
        sp().edit().apply { putValue(key, value) }.apply()
    }
}
