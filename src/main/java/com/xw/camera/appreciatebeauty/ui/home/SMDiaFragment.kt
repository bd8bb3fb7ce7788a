/*
 * A progress dialog that inflates dialog_progress and shows a string resource in tvMessage,
 * falling back to progress_loading. show() stores the message and cancelable setting, then adds
 * the fragment through its own transaction. show() and dismiss() share DIALOG_LOCK and the isShown
 * flag, so a second show() does nothing until a dismissal clears the flag. onDismiss() also clears
 * the flag when the dialog closes by other routes.
 */
package com.xw.camera.appreciatebeauty.ui.home

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.xw.camera.appreciatebeauty.R

class SMDiaFragment : DialogFragment() {
    /**
     * Held by both show() and dismiss(), so the isShown check and the transaction or dismissal
     * that changes it cannot interleave.
     */
    private val DIALOG_LOCK: Any = Any()
    private var isShown = false
    @StringRes
    private var messageResId: Int? = null

    companion object {
        fun newInstance(): SMDiaFragment {
            return SMDiaFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_progress, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val tvMessage = requireView().findViewById<TextView>(R.id.tvMessage)
        // messageResId is a plain field and is not saved in the Bundle, so a fragment rebuilt
        // through its no-argument constructor shows progress_loading.
        tvMessage.text = getString(messageResId?: R.string.progress_loading)
    }

    fun show(manager: FragmentManager, @StringRes messageResId: Int, cancelable: Boolean = false) {
        // Must be set before the commit, because onViewCreated reads it once the view exists.
        this.messageResId = messageResId
        isCancelable = cancelable
        synchronized(DIALOG_LOCK) {
            // isShown blocks a second add while a previous show is still recorded; only a
            // dismissal (dismiss(), back or an outside tap) or a failed add clears it.
            if (!isShown) {
                try {
                    if (isAdded) {
                        dismiss()
                    }
                    if (!isAdded) {
                        val transaction = manager.beginTransaction()
                        transaction.add(this, "progressDialogFragment")
                        // Allows the add even after the host has saved its state; such an add may
                        // not be restored.
                        transaction.commitAllowingStateLoss()
                        isShown = true
                    }
                } catch (e: Exception) {
                    isShown = false
                }
            }
        }
    }

    // Back and outside taps close the dialog without dismiss(); they end here too.
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        isShown = false
    }

    override fun dismiss() {
        synchronized(DIALOG_LOCK) {
            try {
                // If dismissal throws, isShown becomes true, so later show() calls are skipped
                // until onDismiss runs.
                super.dismissAllowingStateLoss()
                isShown = false
            } catch (ignore: Exception) {
                isShown = true
            }
        }
    }
}
