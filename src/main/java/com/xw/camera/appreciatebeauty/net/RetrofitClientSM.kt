/*
 * Builds a Retrofit implementation of ApiServiceSM for one host type, over an OkHttpClient with a
 * common-header interceptor, HTTP logging, a body-buffering interceptor and fixed timeouts. The
 * first read of service calls getService, which calls getClient, which reads getCommonHeadParams
 * once.
 */
package com.xw.camera.appreciatebeauty.net

import retrofit2.converter.gson.GsonConverterFactory

import retrofit2.Retrofit

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.logging.HttpLoggingInterceptor

import android.annotation.SuppressLint

import com.xw.camera.appreciatebeauty.util.SMAppUtils
import com.xw.camera.appreciatebeauty.util.SMDeviceUtils
import com.xw.camera.appreciatebeauty.util.SMMmkvUtil

import java.util.HashMap
import java.util.concurrent.TimeUnit

/**
 * @des 真实的网络请求封装的类
 */
class RetrofitClientSM(hostType: Int) {
    /**
     * Built once per instance; an unknown hostType makes getHost throw here, on first access
     * rather than at construction.
     */
    val service: ApiServiceSM by lazy {
        getService(ApiServiceSM::class.java, hostType)
    }

    companion object {
        //设置请求的超时时间
        const val TIME_OUT = 20
    }

    @SuppressLint("BinaryOperationInTimber")
    private val mLoggingInterceptor: Interceptor = Interceptor { chain ->
        //初始化请求
        val request = chain.request()
        //请求之前的时间
        val t1 = System.nanoTime()
        val response = chain.proceed(chain.request())
        val t2 = System.nanoTime()


        val responseBody = response.body
        val contentType = responseBody?.contentType()
        // string() drains the one-shot body stream, so the text is rewrapped with the same content
        // type for the Gson converter to read; the whole body is held in memory.
        val content = responseBody?.string()
        val body = content?.toResponseBody(contentType)

        val newBuilder = response.newBuilder()
        body?.let { newBuilder.body(it) }
        newBuilder.build()
    }


    /**
     * 获取OkHttpClient实例
     */
    private fun getClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()
        //打印出请求返回来/请求参数
        var interceptor = HttpLoggingInterceptor()
        interceptor.level = HttpLoggingInterceptor.Level.BASIC
        //Header公共信息拦截器
        builder.addInterceptor(CommonInterceptorSM(getCommonHeadParams()))
        //日志拦截器
        builder.addInterceptor(interceptor)
        // Interceptors run in the order they are added, so CommonInterceptorSM sees each request
        // first.
        builder.addInterceptor(mLoggingInterceptor)

        //设置请求超时
        builder.connectTimeout(10, TimeUnit.SECONDS)
        builder.readTimeout(TIME_OUT.toLong(), TimeUnit.SECONDS)
        builder.writeTimeout(TIME_OUT.toLong(), TimeUnit.SECONDS)
        return builder.build()
    }


    /**
     * 获取公共的请求头参数信息
     */
    fun getCommonHeadParams(): Map<String, Any> {
        val headers: MutableMap<String, Any> = HashMap()
        val deviceBrand = SMDeviceUtils.getManufacturer().lowercase()//手机品牌
        // Read once, when getClient builds the client.
        val curTime = System.currentTimeMillis()//当前请求时间
        // Dots are stripped so parseInt can read the version: "1.2.3" becomes 123, while any other
        // non-digit character throws NumberFormatException.
        val versionName: String = SMAppUtils.getAppVersionName().replace(".", "")//版本号
        headers["brand"] = deviceBrand
        headers["reqtime"] = curTime
        headers["reqAppSource"] = "smxj"  //项目标识类型
        headers["appver"] = Integer.parseInt(versionName)
        headers["reqimei"] = ""

        // A missing channel entry is sent as an empty string.
        var channel = SMMmkvUtil.getString("dst_chl") ?: ""
        headers["channel"] = channel

        return headers
    }

    /**
     * 创建具体的ApiService实例
     */
    fun <S> getService(serviceClass: Class<S>, hostType: Int): S {
        val retrofit = Retrofit.Builder()
            .client(getClient())
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(getHost(hostType))
        return retrofit.build().create(serviceClass)
    }
}
