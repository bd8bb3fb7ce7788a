// Stand-in for the maker's credentials SDK (com.sdk.account), which no registry serves and whose
// server does not exist here: the key pair is computed from the request (ak = "ak-" + hex digits
// 0-16 of SHA-256("zijie:"/"baidu:" + id), sk = "sk-" + hex digits 16-32), not fixed, and both callback
// methods are answered synchronously on the calling thread.
package com.sdk.account

import java.security.MessageDigest

open class AccountInfoCallback {
    open fun zijieInfro(ak: String?, sk: String?) {}
    open fun baiduInfro(ak: String?, sk: String?) {}
}

fun requestAccountInfo(id: String, flag: Boolean, callback: AccountInfoCallback) {
    val zijie = sha256Hex("zijie:$id")
    callback.zijieInfro("ak-" + zijie.substring(0, 16), "sk-" + zijie.substring(16, 32))
    val baidu = sha256Hex("baidu:$id")
    callback.baiduInfro("ak-" + baidu.substring(0, 16), "sk-" + baidu.substring(16, 32))
}

private fun sha256Hex(text: String): String =
    MessageDigest.getInstance("SHA-256").digest(text.toByteArray())
        .joinToString("") { "%02x".format(it) }
