/*
 * Camera tab fragment that sets the title of the plain fragment layout and offers the same
 * Java-static frame handler as the camera activities.
 */
package com.xw.camera.appreciatebeauty.ui.camera

import android.widget.TextView
import androidx.camera.core.ImageProxy

import com.xw.camera.appreciatebeauty.R
import com.xw.camera.appreciatebeauty.ui.base.SMBaseFragment

class SMHomeCameraFragment : SMBaseFragment() {
    companion object {
        // 相机分析器逐帧调用，处理完关闭该帧
        @JvmStatic
        fun analyzeFrame(image: ImageProxy) {
            image.close()
        }
    }

    override fun setLayoutResId(): Int {
        return R.layout.fragment_plain
    }

    override fun initFView() {
        // requireView throws IllegalStateException if this runs before the fragment's view exists.
        requireView().findViewById<TextView>(R.id.tv_plain_fragment_title).text = "相机"
    }

    override fun initFData() {
    }
}
