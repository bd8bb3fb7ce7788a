/*
 * Runs a suspending request and returns its result, turning any thrown Exception into an Error
 * that wraps an IOException carrying the original message and cause.
 */
package com.xw.camera.appreciatebeauty.util

import com.xw.camera.appreciatebeauty.model.SMCommonResultData
import java.io.IOException

/**
 * 执行请求，异常转成 SMCommonResultData.Error。
 */
suspend fun <T : Any> safeApiCall(call: suspend () -> SMCommonResultData<T>): SMCommonResultData<T> {
    return try {
        call()
    } catch (e: Exception) {
        SMCommonResultData.Error(IOException(e.message, e))
    }
}
