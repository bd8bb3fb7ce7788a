/*
 * Base activity whose initActivity builds the ViewModel via initVM and registers observers before
 * handing over to SMBaseActivity; getMViewModel throws UninitializedPropertyAccessException until
 * that has happened.
 */
package com.xw.camera.appreciatebeauty.ui.base

import android.os.Bundle

import com.xw.camera.appreciatebeauty.viewmodel.base.BaseViewModel

abstract class SMBaseVMActivity<VM : BaseViewModel> : SMBaseActivity() {

    private lateinit var mViewModel: VM

    abstract fun initVM(): VM
    abstract fun startObserve()

    fun getMViewModel(): VM {
        return mViewModel
    }

    override fun initActivity(savedInstanceState: Bundle?) {
        // ViewModel 与观察先于 initV、initD
        mViewModel = initVM()
        startObserve()
        super.initActivity(savedInstanceState)
    }
}
