/*
 * TextView that, at construction, fills in a default hint only when the XML gave none, so a hint
 * set in the layout always wins.
 */
package com.xw.camera.appreciatebeauty.ui.translation

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * 扫描中的提示文字；文字为空时显示默认提示。
 */
class SMAutoScannerView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    init {
        if (hint.isNullOrEmpty()) {
            hint = "正在识别翻译中..."
        }
    }
}
