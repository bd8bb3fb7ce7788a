package com.xw.camera.appreciatebeauty.net

/**
 * @des 异常类
 */

class ExceptionSM(var code: Int, override var message: String) : RuntimeException()
