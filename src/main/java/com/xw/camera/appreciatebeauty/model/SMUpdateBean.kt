package com.xw.camera.appreciatebeauty.model

// 配置项（检查更新）
data class SMUpdateBean(var configKey: String? = null, var configValue: String? = null)
