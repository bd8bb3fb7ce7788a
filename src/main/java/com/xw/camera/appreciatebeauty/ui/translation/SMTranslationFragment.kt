/*
 * Translation tab that inflates fragment_translation_tab with empty view and data setup, plus two
 * Java-static camera frame handlers.
 */
package com.xw.camera.appreciatebeauty.ui.translation

import androidx.camera.core.ImageProxy
import com.xw.camera.appreciatebeauty.R
import com.xw.camera.appreciatebeauty.ui.base.SMBaseFragment

/**
 * 翻译 tab.
 */
class SMTranslationFragment : SMBaseFragment() {

    override fun setLayoutResId(): Int {
        return R.layout.fragment_translation_tab
    }

    override fun initFView() {

    }

    override fun initFData() {

    }

    companion object {
        // Camera frame handlers the analyzers call; each frame is released.
        @JvmStatic
        fun analyzeFrame(image: ImageProxy) {
            // Both handlers only close the frame; an unclosed frame stops CameraX from delivering
            // the next one.
            image.close()
        }

        @JvmStatic
        fun analyzeAltFrame(image: ImageProxy) {
            image.close()
        }
    }
}
