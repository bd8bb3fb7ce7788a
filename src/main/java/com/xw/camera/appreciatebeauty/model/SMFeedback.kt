package com.xw.camera.appreciatebeauty.model

// 反馈内容与联系方式
data class SMFeedback(var content: String? = null, var contact: String? = null)
