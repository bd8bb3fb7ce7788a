/*
 * Abstract base fragment that inflates the subclass layout and defers initFView and initFData to
 * the first onResume where it is not hidden, with isLoaded making that happen once per view.
 */
package com.xw.camera.appreciatebeauty.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

abstract class SMBaseFragment : Fragment() {

    var isLoaded = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(this.setLayoutResId(), container, false)
    }

    abstract fun setLayoutResId(): Int
    abstract fun initFView()
    abstract fun initFData()

    override fun onDestroyView() {
        super.onDestroyView()
        // Because the flag is reset here, a recreated view is initialized again on its next
        // visible resume.
        isLoaded = false
    }

    override fun onResume() {
        super.onResume()
        if (!isLoaded && !isHidden) {
            this.onFragmentFirstVisible()
            this.isLoaded = true
        }
    }

    open fun onFragmentFirstVisible() {
        this.initFView()
        this.initFData()
    }
}
