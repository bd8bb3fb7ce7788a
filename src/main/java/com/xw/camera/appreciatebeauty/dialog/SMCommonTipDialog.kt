package com.xw.camera.appreciatebeauty.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.TextView
import com.xw.camera.appreciatebeauty.R

/**
 * 通用提示弹窗：标题、内容、取消/确定。
 * The title and message may be changed before or after show(); they are kept and applied in onCreate.
 */
class SMCommonTipDialog(
    context: Context,
    private var title: String,
    private var message: String,
    private val showCancel: Boolean = true
) : Dialog(context) {

    interface OnClickListen {
        fun onClickConfrim()
    }

    private var listener: OnClickListen? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_common_tip)
        applyTexts()
        val cancel = findViewById<TextView>(R.id.tv_tip_cancel)
        cancel.visibility = if (showCancel) View.VISIBLE else View.GONE
        cancel.setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_tip_confirm).setOnClickListener {
            listener?.onClickConfrim()
            dismiss()
        }
    }

    fun setConfirmListen(listener: OnClickListen) {
        this.listener = listener
    }

    fun setTitle(title: String) {
        this.title = title
        applyTexts()
    }

    /** Sets the message. */
    fun setType(message: String) {
        this.message = message
        applyTexts()
    }

    // Views exist only after onCreate; before that the values wait in the fields.
    private fun applyTexts() {
        val tvTitle = findViewById<TextView?>(R.id.tv_tip_title) ?: return
        tvTitle.text = title
        tvTitle.visibility = if (title.isEmpty()) View.GONE else View.VISIBLE
        findViewById<TextView?>(R.id.tv_tip_message)?.text = message
    }
}
