/*
 * Photo-taking screen showing activity_plain titled 拍照, with a Java-static frame handler that an
 * image analyzer can call.
 */
package com.xw.camera.appreciatebeauty.ui.camera

import android.os.Bundle
import android.widget.TextView
import androidx.camera.core.ImageProxy

import com.xw.camera.appreciatebeauty.R
import com.xw.camera.appreciatebeauty.ui.base.SMBaseActivity

class SMTakeCamBaseActivity : SMBaseActivity() {
    companion object {
        // 相机分析器逐帧调用，处理完关闭该帧
        @JvmStatic
        fun analyzeFrame(image: ImageProxy) {
            // Frames must be closed, or CameraX image analysis stops delivering new ones.
            image.close()
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_plain
    }

    override fun initV(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tv_plain_title).text = "拍照"
    }

    override fun initD() {
    }
}
