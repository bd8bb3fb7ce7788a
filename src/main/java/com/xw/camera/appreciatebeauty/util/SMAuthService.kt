/*
 * Exchanges the stored bd_ak and bd_sk values for an access token with a client-credentials
 * request and stores the token under access_token.
 */
package com.xw.camera.appreciatebeauty.util

import android.util.Log
import com.xw.camera.appreciatebeauty.net.RetrofitClientSM
import kotlinx.coroutines.runBlocking

/**
 * 获取图像接口的 access_token，在子线程调用。
 */
object SMAuthService {

    fun getAuth() {
        val ak = SMMmkvUtil.getString("bd_ak")
        val sk = SMMmkvUtil.getString("bd_sk")
        if (ak.isEmpty() || sk.isEmpty()) return
        try {
            val body = mapOf<String, Any>(
                "client_id" to ak,
                "client_secret" to sk,
                "grant_type" to "client_credentials"
            )
            // runBlocking blocks this thread until the request finishes or fails.
            val token = runBlocking { RetrofitClientSM(3).service.getToken(body) }.access_token
            // An empty or missing token leaves any token stored earlier in place.
            if (!token.isNullOrEmpty()) {
                SMMmkvUtil.set("access_token", token)
            }
        } catch (e: Exception) {
            Log.e("SMAuthService", "getAuth failed", e)
        }
    }
}
