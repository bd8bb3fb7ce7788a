/*
 * Shows a short toast with the application context, at once when called on the main thread and by
 * posting to the main looper from any other thread.
 */
package com.xw.camera.appreciatebeauty.util

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.xw.camera.appreciatebeauty.app.SMMyApplication

object SMToastUtils {

    fun showShort(msg: String) {
        val show = Runnable { Toast.makeText(SMMyApplication.getContext(), msg, Toast.LENGTH_SHORT).show() }
        if (Looper.myLooper() == Looper.getMainLooper()) show.run() else Handler(Looper.getMainLooper()).post(show)
    }
}
