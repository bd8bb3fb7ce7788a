/*
 * Declares a view model that takes a SplashRepository but neither stores nor uses it.
 */
package com.xw.camera.appreciatebeauty.viewmodel

import com.xw.camera.appreciatebeauty.repository.SplashRepository

import com.xw.camera.appreciatebeauty.viewmodel.base.BaseViewModel

class SplashViewModel(wmSplashRepository: SplashRepository) : BaseViewModel() {

}
