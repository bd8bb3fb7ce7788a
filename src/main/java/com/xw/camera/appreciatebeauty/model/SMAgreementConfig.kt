package com.xw.camera.appreciatebeauty.model

// 协议配置：1 隐私政策，2 用户协议，7 SDK 列表，8 个人信息清单
data class SMAgreementConfig(var protocolType: Int? = null, var protocolUrl: String? = null)
