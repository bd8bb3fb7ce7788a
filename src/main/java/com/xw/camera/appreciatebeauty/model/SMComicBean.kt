package com.xw.camera.appreciatebeauty.model

// 图像处理接口返回，image 为 Base64
data class SMComicBean(var log_id: Long? = null, var image: String? = null)
