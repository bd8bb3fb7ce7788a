/*
 * Permission explanation dialog: the message depends on kind, cancel only closes it, and confirm
 * calls the registered listener's sure() before dismissing.
 */
package com.xw.camera.appreciatebeauty.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Window
import android.widget.TextView
import com.xw.camera.appreciatebeauty.R

/**
 * 权限说明弹窗。kind 1: camera permission, 2: storage permission.
 */
class SMPermissionsTipDialog(activity: Activity, private val kind: Int) : Dialog(activity) {

    interface OnSelectQuitListener {
        fun sure()
    }

    private var listener: OnSelectQuitListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_permissions_tip)
        // Any kind other than 1 gets the storage text, for example kind 2 or kind 0.
        findViewById<TextView>(R.id.tv_permission_message).text =
            if (kind == 1) "使用拍照功能需要相机权限，请前往设置开启相机权限"
            else "选择和保存图片需要存储权限，请前往设置开启存储权限"
        findViewById<TextView>(R.id.tv_permission_cancel).setOnClickListener { dismiss() }
        // With no listener set, confirm only dismisses, so register it with
        // setOnSelectButtonListener before the user can tap.
        findViewById<TextView>(R.id.tv_permission_sure).setOnClickListener {
            listener?.sure()
            dismiss()
        }
    }

    fun setOnSelectButtonListener(listener: OnSelectQuitListener) {
        this.listener = listener
    }
}
