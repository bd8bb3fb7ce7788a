package com.xw.camera.appreciatebeauty.model

/**
 * 接口结果；不是 sealed，调用方可以只匹配部分分支。
 * Success 的 data 可为空：DataSource 把接口的 data 原样传入，不做空判断。
 */
abstract class SMCommonResultData<out T : Any> {
    class Success<out T : Any>(val data: T?) : SMCommonResultData<T>()
    class Error(val exception: Exception) : SMCommonResultData<Nothing>()
    class ErrorMessage(val message: String) : SMCommonResultData<Nothing>()
}
