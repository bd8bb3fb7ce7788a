/*
 * Fragment on SMBaseFragment that inflates fragment_plain and writes 日记 into its title view;
 * initFData loads nothing.
 */
package com.xw.camera.appreciatebeauty.ui.diary

import android.widget.TextView

import com.xw.camera.appreciatebeauty.R
import com.xw.camera.appreciatebeauty.ui.base.SMBaseFragment

class DiaryFragmentSM : SMBaseFragment() {

    override fun setLayoutResId(): Int {
        return R.layout.fragment_plain
    }

    override fun initFView() {
        requireView().findViewById<TextView>(R.id.tv_plain_fragment_title).text = "日记"
    }

    override fun initFData() {
    }
}
