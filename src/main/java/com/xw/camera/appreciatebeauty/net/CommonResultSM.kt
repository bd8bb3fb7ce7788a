package com.xw.camera.appreciatebeauty.net

/**
 * @param code 返回码，200 表示成功
 * @param message  接口错误信息
 * @param data 返回结果
 */

data class CommonResultSM<T>(
    val code: Int,
    val message: String,
    var data: T?
){
    @Suppress("UNCHECKED_CAST")
    fun apiData(): T {
        if (code != 200) {
            throw ExceptionSM(code, message)
        }
        return data as T
    }
}
