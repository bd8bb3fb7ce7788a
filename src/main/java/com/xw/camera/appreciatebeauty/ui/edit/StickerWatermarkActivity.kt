/*
 * Screen on SMBaseActivity that inflates activity_plain and sets the title to 贴纸水印; initD is empty
 * and no state is kept.
 */
package com.xw.camera.appreciatebeauty.ui.edit

import android.os.Bundle
import android.widget.TextView

import com.xw.camera.appreciatebeauty.R
import com.xw.camera.appreciatebeauty.ui.base.SMBaseActivity

class StickerWatermarkActivity : SMBaseActivity() {

    override fun setLayoutId(): Int {
        return R.layout.activity_plain
    }

    override fun initV(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tv_plain_title).text = "贴纸水印"
    }

    override fun initD() {
    }
}
