/*
 * Dialog offering a special effect: tryItStatus decides whether the free-trial button appears, the
 * trial and unlock buttons call tryIt() or sure() on the listener and then dismiss, and close only
 * dismisses.
 */
package com.xw.camera.appreciatebeauty.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.TextView
import com.xw.camera.appreciatebeauty.R

/**
 * 使用特效弹窗：免费试用（只在 tryItStatus 时显示）或解锁使用。
 */
class SMUseSpecialEffectDialog(
    activity: Activity,
    private val type: Int,
    private val isUnLock: Boolean,
    private val tryItStatus: Boolean
) : Dialog(activity) {

    interface OnSelectQuitListener {
        fun tryIt()
        fun sure()
    }

    private var listener: OnSelectQuitListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_use_special_effect)
        findViewById<TextView>(R.id.tv_effect_title).text = "使用特效"
        val tryView = findViewById<TextView>(R.id.tv_effect_try)
        // GONE rather than INVISIBLE, so a hidden trial button takes no space in the layout.
        tryView.visibility = if (tryItStatus) View.VISIBLE else View.GONE
        tryView.setOnClickListener {
            listener?.tryIt()
            dismiss()
        }
        // Both callbacks run before dismiss, so the listener runs while the dialog is still
        // showing; with a null listener these buttons only close it.
        findViewById<TextView>(R.id.tv_effect_unlock).setOnClickListener {
            listener?.sure()
            dismiss()
        }
        findViewById<TextView>(R.id.tv_effect_close).setOnClickListener { dismiss() }
    }

    fun setOnSelectButtonListener(listener: OnSelectQuitListener) {
        this.listener = listener
    }
}
