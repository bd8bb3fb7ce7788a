/*
 * Base64 helpers: encoding emits no line breaks and maps null to an empty string, while decoding
 * accepts wrapped input.
 */
package com.xw.camera.appreciatebeauty.util

import android.util.Base64

object SMBase64Util {

    fun encode(bytes: ByteArray?): String =
        if (bytes == null) "" else Base64.encodeToString(bytes, Base64.NO_WRAP)

    /** null 时抛异常，由调用方捕获 */
    fun decode(str: String?): ByteArray = Base64.decode(str!!, Base64.DEFAULT)
}
