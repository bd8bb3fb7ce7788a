/*
 * An activity that shows activity_manage_space; its initV and initD hooks are empty, so it adds no
 * behaviour.
 */
package com.xw.camera.appreciatebeauty.ui.home

import android.os.Bundle

import com.xw.camera.appreciatebeauty.R
import com.xw.camera.appreciatebeauty.ui.base.SMBaseActivity

class SMManageSpaceBaseActivity : SMBaseActivity() {
    override fun setLayoutId(): Int {
        return R.layout.activity_manage_space
    }

    override fun initV(savedInstanceState: Bundle?) {

    }

    override fun initD() {
    }

}
