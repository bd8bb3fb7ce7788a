/*
 * Lets subclasses launch suspend blocks in viewModelScope, which cancels them when the view model
 * is cleared.
 */
package com.xw.camera.appreciatebeauty.viewmodel.base

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

open class BaseViewModel : ViewModel(), LifecycleObserver {
    /**
     * The block runs on the main dispatcher, and the returned Job lets callers cancel it early.
     */
    fun launchUI(block: suspend CoroutineScope.() -> Unit): Job =
        viewModelScope.launch {
            block()
        }
}
