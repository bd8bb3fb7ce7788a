/*
 * OkHttp interceptor that adds each entry of a fixed map, as value.toString(), to every outgoing
 * request before passing it on.
 */
package com.xw.camera.appreciatebeauty.net

import okhttp3.Interceptor
import okhttp3.Response

/**
 * 给每个请求加上公共请求头
 */
class CommonInterceptorSM(private val headers: Map<String, Any>) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        for ((key, value) in headers) {
            builder.addHeader(key, value.toString())
        }
        return chain.proceed(builder.build())
    }
}
