package com.xw.camera.appreciatebeauty.ui.translation

/**
 * The data object of the picture translation reply: pasteImg is the translated image in Base64.
 */
class TranslationResponse(
    var from: String? = null,
    var to: String? = null,
    var pasteImg: String? = null
)
