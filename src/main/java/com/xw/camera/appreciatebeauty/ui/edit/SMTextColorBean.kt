/*
 * Holds one text-colour swatch: a colour string and a nullable selection flag.
 */
package com.xw.camera.appreciatebeauty.ui.edit

public class SMTextColorBean(var isSelect: Boolean? = false, var colorStr: String? = null)
