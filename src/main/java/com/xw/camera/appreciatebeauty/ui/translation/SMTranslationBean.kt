package com.xw.camera.appreciatebeauty.ui.translation

/**
 * A language: its shown name and its code for the translation API.
 */
data class SMTranslationBean(val name: String, val code: String)
