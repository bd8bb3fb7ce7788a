/*
 * Body sent by getUpdate, naming the config key to fetch for one app and channel.
 */
package com.xw.camera.appreciatebeauty.model

class SMUpdateRequest {
    var appSource: String? = null  //	项目类型
    var channelName: String? = null // 渠道标识
    var configKey: String? = null //	配置key
}
