/*
 * Shows a consent message with two tappable document titles and two buttons, and reports the
 * user's choice to an AgreementCallBack before closing itself. The companion's showAgreementDialog
 * sets the callback and owner activity and then calls show, so onCreate builds the window and
 * initView wires the text and buttons. Tapping a title goes through Helper, which stores a flag
 * under "agreementDialogIsClick" and then hands a page key and title to H5Helper. Taps outside are
 * ignored, and every key press is consumed.
 */
package com.xw.camera.appreciatebeauty.ui.splash

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView

import com.xw.camera.appreciatebeauty.R
import com.xw.camera.appreciatebeauty.ui.webview.H5Helper
import com.xw.camera.appreciatebeauty.util.SMMmkvUtil
import com.xw.camera.appreciatebeauty.util.SMSpanUtils

/**
 * Consent dialog that can only be closed through its two buttons. Outside touches are ignored, and
 * back closes it and finishes the owning activity.
 */
class AgreementDialog : Dialog {
    /**
     * Must be set before a button is tapped, because both button listeners dereference it with !!.
     */
    private var mCallBack : AgreementCallBack ?=null

    constructor(context: Context) : super(context)

    constructor(context: Context, themeResId: Int) : super(context, themeResId)

    fun setCallBack(mCallBack: AgreementCallBack?) {
        this.mCallBack = mCallBack
    }

    private fun initView() {
        // A transparent highlight stops a tapped span from flashing a background colour.
        findViewById<TextView>(R.id.tv_agreement)!!.highlightColor = Color.TRANSPARENT
        // Each setForegroundColor/setClickSpan call styles the segment appended just before it, so
        // only the two bracketed titles become links.
        SMSpanUtils.with(findViewById(R.id.tv_agreement))
                .append("我们非常重视对个人信息的保护，在您使用我们产品前，请仔细阅读")
                .append("《隐私政策》").setForegroundColor(Color.parseColor("#48C9E6")).setClickSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        Helper.showPrivacy(context)
                    }

                    // Repaints the link with a fixed colour and underline instead of the
                    // TextView's default link colour.
                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.color = Color.parseColor("#48C9E6")
                        ds.isUnderlineText = true
                    }
                })
                .append("和").append("《用户服务协议》").setForegroundColor(Color.parseColor("#48C9E6")).setClickSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        Helper.showAgreement(context)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.color = Color.parseColor("#48C9E6")
                        ds.isUnderlineText = true
                    }
                })
                .append("全部条款。点击\"同意\"视为您已同意上述协议的全部内容。")
                .create()
        // Each button reports to the callback first and then closes, so the callback runs while
        // the dialog is still showing.
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            mCallBack!!.onDelay()
            dismiss()
        }

        findViewById<TextView>(R.id.tv_agree).setOnClickListener {
            mCallBack!!.onAgree()
            dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_agreement_sm)
        setCanceledOnTouchOutside(false)
        // A transparent window background lets the layout's own background show, and the next line
        // stretches the window to full width.
        window!!.setBackgroundDrawable(ColorDrawable(0))
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        initView()
    }

    interface AgreementCallBack {
        fun onAgree()
        fun onDelay()
    }
    object Helper {
        fun showPrivacy(context: Context) {
            // The flag is stored before the page opens, under the same key for both documents.
            SMMmkvUtil.set("agreementDialogIsClick", true)
            H5Helper.showWeb(context, "privacy_agreement", "隐私政策", 1)
        }

        fun showAgreement(context: Context) {
            SMMmkvUtil.set("agreementDialogIsClick", true)
            H5Helper.showWeb(context, "user_agreement", "用户协议", 1)
        }
    }
    /**
     * Returns true for every key, so no key reaches the default handling. Back only closes the
     * dialog and finishes the activity when ownerActivity is set; otherwise it does nothing.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (ownerActivity != null) {
                dismiss()
                ownerActivity!!.finish()
            }
        }
        return true
    }

    companion object {
        /**
         * A null activity gives null and nothing is shown. Otherwise the owner is assigned before
         * show so that back can finish it.
         */
        fun showAgreementDialog(activity: Activity?, back: AgreementCallBack?) :AgreementDialog? {
            val dialog = if (activity == null) null else AgreementDialog(activity)
            if (dialog != null) {
                dialog.setCallBack(back)
                dialog.ownerActivity = activity!!
                dialog.show()
            }
            return dialog
        }
    }
}
