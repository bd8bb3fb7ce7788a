/*
 * Declares a view model that takes an HsRepository but neither stores nor uses it.
 */
package com.xw.camera.appreciatebeauty.viewmodel

import com.xw.camera.appreciatebeauty.repository.HsRepository

import com.xw.camera.appreciatebeauty.viewmodel.base.BaseViewModel

class HsAiViewModel(hsRepository: HsRepository) :
    BaseViewModel() {
}
