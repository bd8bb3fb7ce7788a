package com.xw.camera.appreciatebeauty.util

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.xw.camera.appreciatebeauty.app.SMMyApplication

object SMToastUtils {

    fun showShort(msg: String) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(SMMyApplication.getContext(), msg, Toast.LENGTH_SHORT).show()
        } else {
            Handler(Looper.getMainLooper()).post {
                Toast.makeText(SMMyApplication.getContext(), msg, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
