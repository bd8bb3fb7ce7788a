/*
 * Checks for an app update on a background thread and shows the update details to observers
 * through LiveData. Any result other than Success shows a short toast instead.
 */
package com.xw.camera.appreciatebeauty.viewmodel

import com.xw.camera.appreciatebeauty.repository.MainRepository

import androidx.lifecycle.MutableLiveData

import com.xw.camera.appreciatebeauty.model.SMCommonResultData
import com.xw.camera.appreciatebeauty.model.SMUpdateBean
import com.xw.camera.appreciatebeauty.model.SMUpdateRequest
import com.xw.camera.appreciatebeauty.util.SMToastUtils
import com.xw.camera.appreciatebeauty.viewmodel.base.BaseViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MainViewModel(private val maRepository: MainRepository) : BaseViewModel() {
    //接口返回数据
    val mainUpdateResult = MutableLiveData<SMUpdateBean>()
   //app升级
    fun getMainUpdate(body: SMUpdateRequest) =
        launchUI {
            // The check runs on the IO dispatcher, and execution returns to the launching context
            // before mainUpdateResult is written.
            val result = withContext(Dispatchers.IO) {
                maRepository.checkUpdate(body)
            }

            // The else branch catches every result that is not Success, so all of them show the
            // up-to-date message.
            when (result) {
                is SMCommonResultData.Success -> {
                    mainUpdateResult.value = result.data
                }
                else -> {
                    SMToastUtils.showShort("您已是最新版本")
                }
            }
        }

}
