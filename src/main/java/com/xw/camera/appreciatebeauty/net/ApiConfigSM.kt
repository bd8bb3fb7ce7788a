/*
 * Defines the server base URLs and the host-type codes that getHost maps onto them: NEW_URL picks
 * newUrl, and OTHER_URL picks the Baidu API host.
 */
package com.xw.camera.appreciatebeauty.net

const val debugUrl = "http://app-api.demo888.example/"
const val newUrl = "http://app-api.demo888.example/"
const val bd_api = "https://aip.baidubce.com/"

const val NEW_URL = 2
const val OTHER_URL = 3

const val IS_DEBUG = false //测试环境
const val APP_THEME = "demo888"

/**
 * 根据类型返回服务器地址，未知类型时抛出 UninitializedPropertyAccessException
 */
fun getHost(index: Int): String {
    lateinit var host: String
    when (index) {
        NEW_URL -> host = newUrl
        OTHER_URL -> host = bd_api
    }
    return host
}
