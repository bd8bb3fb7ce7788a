// Stand-in for the maker's Baidu credentials SDK (com.account.info), which no registry serves and
// whose server does not exist here: ak/sk are computed from appId and appKey (ak = "ak-" + hex digits
// 0-16 of SHA-256("baidu:" + appId + ":" + appKey), sk = "sk-" + hex digits 16-32), not fixed,
// and the answer is posted to the main looper since the caller touches views.
package com.account.info

import android.os.Handler
import android.os.Looper
import java.security.MessageDigest

interface baiduCallBack {
    fun baiduInfro(ak: String, sk: String)
}

object AccountInfoUtil {

    fun getBaiduAunt(appId: String, flag: Boolean, appKey: String, callback: baiduCallBack) {
        val hex = sha256Hex("baidu:$appId:$appKey")
        val ak = "ak-" + hex.substring(0, 16)
        val sk = "sk-" + hex.substring(16, 32)
        Handler(Looper.getMainLooper()).post { callback.baiduInfro(ak, sk) }
    }

    private fun sha256Hex(text: String): String =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray())
            .joinToString("") { "%02x".format(it) }
}
