/*
 * Plain screen on SMBaseActivity: activity_plain is inflated, the title reads 功能展示, and initD
 * loads nothing.
 */
package com.xw.camera.appreciatebeauty.ui.huoshan.page

import android.os.Bundle
import android.widget.TextView

import com.xw.camera.appreciatebeauty.R
import com.xw.camera.appreciatebeauty.ui.base.SMBaseActivity

class FunctionalDisplayActivity : SMBaseActivity() {

    override fun setLayoutId(): Int {
        return R.layout.activity_plain
    }

    override fun initV(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tv_plain_title).text = "功能展示"
    }

    override fun initD() {
    }
}
