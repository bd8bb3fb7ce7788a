package com.xw.camera.appreciatebeauty.model

// 水印模板
data class SMMarkMode(var type: Int = 0, var isSelect: Boolean = false, var name: String = "")
